/*
 * Checks a fresh start. The RTSP address is built from DVR_IP and the album's cache folder exists.
 * MainAct then binds to the DVR and shows the live view with an empty connect tip.
 */
package com.renvevel.aiproforremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startAsksTheDvrForItsStreamAndShowsTheLiveView() {
		// HostApp clears DEFAULT_H264_URL before the app's onCreate, so a non-empty value here was
		// filled during this start.
		HostApp.waitFor("the RTSP url", () -> !Application.DEFAULT_H264_URL.isEmpty());
		assertEquals("rtsp://" + Application.DVR_IP + "/liveRTSP/av1", Application.DEFAULT_H264_URL);
		assertTrue(new File(HostApp.album(), "cache").isDirectory());

		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		// FwVer becomes non-empty once the bind is done, and the view checks below depend on that
		// state.
		HostApp.waitFor("bind", () -> !Application.FwVer.isEmpty());
		assertEquals(Application.getAppString(R.string.dvr_photos), ((Button) main.findViewById(R.id.main_dvr_photos)).getText().toString());
		assertTrue(main.findViewById(R.id.player_surface).isShown());
		assertEquals("", ((TextView) main.findViewById(R.id.tv_connectTip)).getText().toString());
	}
}
