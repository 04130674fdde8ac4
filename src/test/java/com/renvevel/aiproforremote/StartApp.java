package com.renvevel.aiproforremote;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host (README): HostApp starts the DVR and cloud stand-ins and points the
 * app at them, then MainAct is launched and what its screen shows is printed. Run it alone with
 * mvn test -Dtest=StartApp; the plain test run leaves it out (its name is no test's).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		System.out.println("DVR stand-in at " + Application.DVR_IP + ", cloud stand-in at 127.0.0.1:" + HostApp.cloud.getPort());
		MainAct main = LiveViewTest.startMain();
		HostApp.waitFor("the firmware version", () -> !Application.FwVer.isEmpty());
		HostApp.waitFor("the live view", () -> ((TextView) main.findViewById(com.renvevel.aiproforremote.ait.R.id.tv_connectTip)).getText().length() == 0);
		HostApp.waitFor("the camera label", () -> ((TextView) main.findViewById(com.renvevel.aiproforremote.ait.R.id.bt_change_camera)).getText().length() > 0);
		com.renvevel.aiproforremote.widget.VideoViewer viewer = (com.renvevel.aiproforremote.widget.VideoViewer) main.findViewById(com.renvevel.aiproforremote.ait.R.id.player_surface);
		HostApp.waitFor("the stream to play", viewer::isPlaying);
		System.out.println("== " + main.getClass().getName() + " (live stream " + Application.DEFAULT_H264_URL + " playing, DVR firmware " + Application.FwVer + ")");
		print(main.getWindow().getDecorView(), "");
		System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty())
			System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + (id.isEmpty() && text.isEmpty() ? "" : "  "));
	}
}
