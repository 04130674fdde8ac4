/*
 * Shows the current DVR Wi-Fi name and link state, and starts a Wi-Fi change through
 * SettingWifiSSIDOrPasswordTrace. The result comes back as a broadcast to changeReceiver, which is
 * registered in initMember and unregistered in onDestroy. initOther asks DeviceWifiManager to
 * refresh the Wi-Fi state before the first showLink. Every result, success or failure, redraws the
 * link.
 */
package com.renvevel.aiproforremote.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.data.DeviceLinkState;
import com.renvevel.aiproforremote.function.SettingWifiSSIDOrPasswordTrace;
import com.renvevel.aiproforremote.manager.DeviceLinkManager;
import com.renvevel.aiproforremote.manager.DeviceWifiManager;

/**
 * The DVR link: its Wi-Fi name and whether the phone is connected, and the form that changes the
 * DVR's Wi-Fi name and password; once the DVR accepts, the phone joins the new network.
 */
public class LinkAct extends BaseActivity {
	TextView tvSsid, tvState;
	EditText etSsid, etPassword;

	/**
	 * Any action other than changewifiinfo_success counts as failure. That covers the other
	 * registered action, changewifiinfo_failue. Only on success is the trace closed.
	 */
	private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("changewifiinfo_success")) {
				Application.showToast(R.string.changewifi_success);
				SettingWifiSSIDOrPasswordTrace.getInstance().closeTrace();
			} else {
				Application.showToast(R.string.changewifi_failure);
			}
			showLink();
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.act_link;
	}

	@Override
	protected void initMember() {
		// Registered in initMember, before the layout's widgets are found, so no result broadcast
		// can be missed once the screen exists.
		IntentFilter filter = new IntentFilter("changewifiinfo_success");
		filter.addAction("changewifiinfo_failue");
		registerReceiver(changeReceiver, filter);
	}

	@Override
	protected void findWidget() {
		tvSsid = (TextView) findViewById(R.id.link_ssid);
		tvState = (TextView) findViewById(R.id.link_state);
		etSsid = (EditText) findViewById(R.id.link_new_ssid);
		etPassword = (EditText) findViewById(R.id.link_new_password);
	}

	@Override
	protected void initOther() {
		DeviceWifiManager.getInstance().updateDeviceWifiState();
		showLink();
	}

	private void showLink() {
		DeviceLinkState link = DeviceLinkManager.getInstance().getCurrentDeviceLinkInfo();
		tvSsid.setText(link.deviceLinkInfo.ssid);
		// Any state other than 1 is shown as disconnected.
		tvState.setText(link.state == 1 ? R.string.link_connected : R.string.link_disconnected);
	}

	public void clickChangeWifi(View v) {
		DeviceLinkState.DeviceLinkInfo info = DeviceLinkManager.getInstance().getCurrentDeviceLinkInfo().deviceLinkInfo;
		// Passes the current name and password along with the typed new ones, unchecked. Empty
		// fields are sent as empty strings.
		SettingWifiSSIDOrPasswordTrace.getInstance().startTrace(info.ssid, info.password, etSsid.getText().toString(), etPassword.getText().toString());
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initMember.
		unregisterReceiver(changeReceiver);
		super.onDestroy();
	}
}
