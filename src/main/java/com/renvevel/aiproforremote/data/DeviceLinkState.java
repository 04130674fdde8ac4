package com.renvevel.aiproforremote.data;

/** The link to the DVR: its Wi-Fi name and password, and state 1 connected or 0 not. */
public class DeviceLinkState {
	private static final DeviceLinkState instance = new DeviceLinkState();
	public final DeviceLinkInfo deviceLinkInfo = new DeviceLinkInfo();
	public int state;

	public static DeviceLinkState getInstance() {
		return instance;
	}

	public static class DeviceLinkInfo {
		public String ssid = "";
		public String password = "";
	}
}
