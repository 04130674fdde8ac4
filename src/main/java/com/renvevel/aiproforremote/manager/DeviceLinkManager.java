package com.renvevel.aiproforremote.manager;

import com.renvevel.aiproforremote.data.DeviceLinkState;
import com.renvevel.aiproforremote.function.SharedPreferencesDealRemote;

/** The current DVR link and its stored Wi-Fi name and password. */
public class DeviceLinkManager {
	private static final DeviceLinkManager instance = new DeviceLinkManager();

	public static DeviceLinkManager getInstance() {
		return instance;
	}

	public DeviceLinkState getCurrentDeviceLinkInfo() {
		return DeviceLinkState.getInstance();
	}

	/** The DVR now uses the new name and password; they replace the old pair. */
	public void changeContent(String oldSsid, String oldPassword, String newSsid, String newPassword) {
		DeviceLinkState.DeviceLinkInfo info = getCurrentDeviceLinkInfo().deviceLinkInfo;
		info.ssid = newSsid;
		info.password = newPassword;
		SharedPreferencesDealRemote.getInstance().setKeyValue("dvr_ssid", newSsid);
		SharedPreferencesDealRemote.getInstance().setKeyValue("dvr_password", newPassword);
	}
}
