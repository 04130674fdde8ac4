/*
 * Ties one receiver to the screen lifecycle: onResume registers it on the application context for
 * Wi-Fi state and connectivity broadcasts and starts CameraNotice, and onPause undoes both, so the
 * two calls must alternate. Each received broadcast, and onResume itself, runs
 * updateDeviceWifiState, which rewrites the shared DeviceLinkState. Connect stands apart and asks
 * WifiManager to add and join a WPA network.
 */
package com.renvevel.aiproforremote.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.data.DeviceLinkState;
import com.renvevel.aiproforremote.function.SharedPreferencesDealRemote;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.function.WifiAdmin2;

import tw.com.pelnovan.IPCamViewer.CameraNotice;

/**
 * Follows the phone's Wi-Fi while the app has a screen open: keeps the DVR link state current,
 * sends wifi_close_state when Wi-Fi goes off, hears the DVR's notices, and joins a DVR network.
 */
public class DeviceWifiManager {
	private static final DeviceWifiManager instance = new DeviceWifiManager();
	/**
	 * Set only between onResume and onPause; onPause unregisters only while it is set, so a
	 * repeated onPause leaves the receiver alone.
	 */
	private Context registeredContext;

	private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a change to disabled sends wifi_close_state; connectivity broadcasts and other
			// Wi-Fi states just refresh the link.
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())
					&& intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_DISABLED) {
				UtilAssist.Util_SendBroadCast("wifi_close_state");
			}
			updateDeviceWifiState();
		}
	};

	public static DeviceWifiManager getInstance() {
		return instance;
	}

	public void onResume() {
		registeredContext = Application.getInstance();
		IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registeredContext.registerReceiver(wifiReceiver, filter);
		updateDeviceWifiState();
		CameraNotice.getInstance().start();
	}

	public void onPause() {
		if (registeredContext != null) {
			registeredContext.unregisterReceiver(wifiReceiver);
			registeredContext = null;
		}
		CameraNotice.getInstance().stop();
	}

	private WifiManager wifiManager() {
		return (WifiManager) Application.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** Refreshes the link's state, and its name when none is known yet. */
	public void updateDeviceWifiState() {
		DeviceLinkState link = DeviceLinkManager.getInstance().getCurrentDeviceLinkInfo();
		boolean connected = WifiAdmin2.getInstance().isConnectedDVR(Application.getInstance());
		// Connected here means only being on Wi-Fi, since isConnectedDVR checks the network type
		// and not which network it is.
		link.state = connected ? 1 : 0;
		// Settings fill the name and password only while no name is known, so a pair set by
		// DeviceLinkManager.changeContent is kept.
		if (link.deviceLinkInfo.ssid.isEmpty()) {
			link.deviceLinkInfo.ssid = SharedPreferencesDealRemote.getInstance().getKeyValue("dvr_ssid", "");
			link.deviceLinkInfo.password = SharedPreferencesDealRemote.getInstance().getKeyValue("dvr_password", "");
		}
		WifiInfo wifiInfo = wifiManager().getConnectionInfo();
		// Last resort, used only while connected: Android reports the name inside double quotes,
		// which are stripped.
		if (connected && link.deviceLinkInfo.ssid.isEmpty() && wifiInfo != null && wifiInfo.getSSID() != null) {
			link.deviceLinkInfo.ssid = wifiInfo.getSSID().replace("\"", "");
		}
	}

	/** Joins the Wi-Fi network ssid with password (WPA). */
	public boolean Connect(String ssid, String password) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects the name and key as quoted text.
		config.SSID = "\"" + ssid + "\"";
		config.preSharedKey = "\"" + password + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		WifiManager wifiManager = wifiManager();
		int networkId = wifiManager.addNetwork(config);
		// Stops at the first failure: -1 from addNetwork or a failed enable skips the rest.
		return networkId != -1 && wifiManager.enableNetwork(networkId, true) && wifiManager.reconnect();
	}
}
