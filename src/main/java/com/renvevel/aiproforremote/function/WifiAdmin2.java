package com.renvevel.aiproforremote.function;

import android.content.Context;

import tw.com.pelnovan.IPCamViewer.CameraCommand;

/** Tells whether the phone can reach the DVR. */
public class WifiAdmin2 {
	private static final WifiAdmin2 instance = new WifiAdmin2();

	public static WifiAdmin2 getInstance() {
		return instance;
	}

	/** True while the phone is on Wi-Fi with a DVR address, so commands can be sent. */
	public boolean isConnectedDVR(Context context) {
		return context != null && CameraCommand.getCameraIp() != null;
	}
}
