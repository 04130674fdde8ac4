/*
 * Covers LinkAct's Wi-Fi change against the DVR's settings, the recording dot on MainAct reacting
 * to the Wi-Fi state broadcast, and RemoteManager's choice of the current device. changeWifi opens
 * LinkAct, checks that it shows DVR-CAM as connected, fills in the new name and password, and taps
 * change.
 */
package com.renvevel.aiproforremote;

import static com.renvevel.aiproforremote.HostApp.dvr;
import static com.renvevel.aiproforremote.HostApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;

import com.renvevel.aiproforremote.activity.LinkAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.manager.RemoteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The DVR link and its Wi-Fi change, and the device list. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	static LinkAct changeWifi(String ssid, String password) {
		LinkAct link = Robolectric.buildActivity(LinkAct.class).setup().get();
		// HostApp.setWifi reports the SSID in quotes, but the screen shows it without them.
		assertEquals("DVR-CAM", LiveViewTest.text(link, R.id.link_ssid));
		assertEquals(Application.getAppString(R.string.link_connected), LiveViewTest.text(link, R.id.link_state));
		((EditText) link.findViewById(R.id.link_new_ssid)).setText(ssid);
		((EditText) link.findViewById(R.id.link_new_password)).setText(password);
		link.findViewById(R.id.link_change).performClick();
		return link;
	}

	static WifiManager wifi() {
		return (WifiManager) Application.getInstance().getSystemService(Context.WIFI_SERVICE);
	}

	@Test
	public void acceptedChangeJoinsTheNewNetwork() {
		// The DVR accepts this change and stores the new name and password. The phone must then
		// hold a configured network with the quoted new SSID and have enabled it, which is the
		// true second value of the last enabled pair.
		LinkAct link = changeWifi("NEW-CAM", "87654321");
		waitFor("the new name", () -> LiveViewTest.text(link, R.id.link_ssid).equals("NEW-CAM"));
		assertEquals("NEW-CAM", dvr.getSetting("wifi.ssid"));
		assertEquals("87654321", dvr.getSetting("wifi.password"));
		waitFor("the toast", () -> Application.getAppString(R.string.changewifi_success).equals(DvrPhotosTest.toast()));
		assertTrue(wifi().getConfiguredNetworks().stream().anyMatch(c -> c.SSID.equals("\"NEW-CAM\"")));
		assertTrue(shadowOf(wifi()).getLastEnabledNetwork().second);
	}

	@Test
	public void refusedChangeKeepsTheOldNetwork() {
		// The password short is refused, so the DVR keeps DVR-CAM and no network is enabled.
		changeWifi("NEW-CAM", "short");
		waitFor("the toast", () -> Application.getAppString(R.string.changewifi_failure).equals(DvrPhotosTest.toast()));
		assertEquals("DVR-CAM", dvr.getSetting("wifi.ssid"));
		assertNull(shadowOf(wifi()).getLastEnabledNetwork());
	}

	@Test
	public void wifiGoingOffStopsTheRecordingDot() throws Exception {
		MainAct main = LiveViewTest.startMain();
		View dot = main.findViewById(R.id.flicker);
		// Starting a recording on the DVR makes the dot appear. The WIFI_STATE_DISABLED broadcast
		// must then hide it.
		dvr.setRecording(true);
		waitFor("the recording dot", () -> dot.getVisibility() == View.VISIBLE);
		Application.getInstance().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		waitFor("the dot to go", () -> dot.getVisibility() == View.GONE);
	}

	@Test
	public void chosenDeviceIsKeptAcrossARestart() {
		// netWorkLogout empties the list first. Choosing index 1 and re-initialising gives CAR-2.
		// Removing it falls back to CAR-1. After another logout no device is current.
		RemoteManager remote = RemoteManager.getInstance();
		remote.netWorkLogout();
		remote.addDeviceStatusInfo("CAR-1");
		remote.addDeviceStatusInfo("CAR-2");
		remote.setCurrentDeviceNo(1);
		remote.initCurrentDeviceNo();
		assertEquals("CAR-2", remote.getCurrentDeviceStatusInfo().strDevID);
		remote.removeDeviceStatus(1);
		remote.initCurrentDeviceNo();
		assertEquals("CAR-1", remote.getCurrentDeviceStatusInfo().strDevID);
		remote.netWorkLogout();
		remote.initCurrentDeviceNo();
		assertNull(remote.getCurrentDeviceStatusInfo());
	}
}
