package com.renvevel.aiproforremote.function;

import java.net.URL;

import tw.com.pelnovan.IPCamViewer.CameraCommand;

/** Device settings sent to the DVR off the main thread. */
public class AmbaDeviceCommand {

	/** Sends the new Wi-Fi name and password and reports the DVR's answer to the trace that asked. */
	public static void setWifiSSIDOrPassword(final String ssid, final String password) {
		new Thread() {
			public void run() {
				URL url = CameraCommand.commandSetWifiUrl(ssid, password);
				String reply = url == null ? null : CameraCommand.sendRequest(url);
				SettingWifiSSIDOrPasswordTrace trace = SettingWifiSSIDOrPasswordTrace.getInstance();
				SettingWifiSSIDOrPasswordTraceSave traceSave = SettingWifiSSIDOrPasswordTraceSave.getInstance();
				if (reply != null && reply.toLowerCase().contains("ok")) {
					trace.changeSuccess();
					traceSave.changeSuccess();
				} else {
					if (trace.isbSettingWifiSSIDState())
						trace.changeWifiInfoFailue();
					if (traceSave.isbSettingWifiSSIDState())
						traceSave.changeWifiInfoFailue();
				}
			}
		}.start();
	}
}
