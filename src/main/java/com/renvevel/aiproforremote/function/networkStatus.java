/*
 * Reads the active network from the system connectivity service on each call and reduces it to a
 * code; CameraCommand.getCameraIp treats only code 1 as reaching the DVR.
 */
package com.renvevel.aiproforremote.function;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvevel.aiproforremote.app.Application;

/** The phone's network: 0 none, 1 Wi-Fi, 2 another network. */
public class networkStatus {

	public int getNetStatus() {
		ConnectivityManager cm = (ConnectivityManager) Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is not yet connected counts as none.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
