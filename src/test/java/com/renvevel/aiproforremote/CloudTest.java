/*
 * Runs the firmware check, the cloud login and the plaza share against HostApp.cloud. Results are
 * read from SharedPreferencesDealRemote keys, from cloud.records and from Robolectric's dialog and
 * toast shadows. storeLogin seeds a saved login that has already expired. Every test shares the
 * Application instance, so its session timer is stopped after each test.
 */
package com.renvevel.aiproforremote;

import static com.renvevel.aiproforremote.HostApp.cloud;
import static com.renvevel.aiproforremote.HostApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.widget.EditText;

import com.loopj.android.http.TextHttpResponseHandler;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.function.SharedPreferencesDealRemote;
import com.renvevel.aiproforremote.function.ShareSdkUtils;
import com.renvevel.aiproforremote.manager.UserInfoRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The firmware check, the cloud login kept alive and the share to the plaza. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

	static SharedPreferencesDealRemote settings() {
		return SharedPreferencesDealRemote.getInstance();
	}

	@After
	public void stopSessionTimer() {
		// Stops the timer that timerInit starts, so it cannot fire while a later test runs.
		Application.getInstance().timerDestory();
	}

	@Test
	public void bindingTheDvrOffersNewFirmwareAndDownloadsIt() throws Exception {
		// The cloud offers 397.15090218 while cur_ver reads 397.15090216, so a newer package
		// exists and the offer dialog opens.
		cloud.addFirmware("M17W", "397.15090218", new byte[100000]);
		// A record file left in the storage root. The asserts below expect the start to move it
		// into the album folder.
		File oldRecord = new File(Environment.getExternalStorageDirectory(), "photo.txt");
		Files.write(oldRecord.toPath(), "record".getBytes());
		LiveViewTest.startMain();
		waitFor("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// newest_ver keeps only the part after the dot, so 397.15090218 is stored as 15090218.
		assertEquals("397.15090216", settings().getKeyValue("cur_ver", ""));
		assertEquals("15090218", settings().getKeyValue("newest_ver", ""));
		assertFalse(oldRecord.exists());
		assertTrue(new File(HostApp.album(), "photo.txt").isFile());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File firmware = new File(HostApp.album(), "M17W_397.15090218.bin");
		// Passes only once all 100000 bytes are written and the progress dialog is no longer
		// showing.
		waitFor("the package", () -> firmware.length() == 100000 && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void firmwareAlreadyNewestOffersNothing() {
		// This is the same version the DVR reports, so the check finds nothing newer.
		cloud.addFirmware("M17W", "397.15090216", new byte[10]);
		LiveViewTest.startMain();
		// With no dialog to wait for, a non-empty newest_ver is the sign that the check finished.
		waitFor("the check", () -> !settings().getKeyValue("newest_ver", "").isEmpty());
		assertEquals("15090216", settings().getKeyValue("newest_ver", ""));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void firmwareCheckNeedsAKnownProduct() {
		// An empty FwVer gives one toast and a version with the prefix 123 gives another. Both are
		// matched by their exact text.
		Application.FwVer = "";
		Application.getInstance().getDvrVersion(true);
		waitFor("the toast", () -> "请连接DVR以便正确获取当前固件版本号".equals(DvrPhotosTest.toast()));
		Application.FwVer = "123.15090216";
		Application.getInstance().getDvrVersion(true);
		waitFor("the toast", () -> "当前产品号不对，无法更新".equals(DvrPhotosTest.toast()));
	}

	/**
	 * login_time is set 100 s in the past with login_expires 60, so the saved session expired 40 s
	 * ago. init reloads UserInfoRecord from these settings. The cloud user's password is secret,
	 * so passing anything else stores a login the cloud will refuse.
	 */
	static void storeLogin(String password) {
		cloud.addUser("driver", "secret");
		settings().setKeyValue("user_name", "driver");
		settings().setKeyValue("user_password", password);
		settings().setKeyValue("login_time", String.valueOf(System.currentTimeMillis() / 1000 - 100));
		settings().setKeyValue("login_expires", "60");
		UserInfoRecord.getInstance().init();
	}

	@Test
	public void expiredSessionIsRenewed() {
		storeLogin("secret");
		// Restarting the timer starts a fresh login for the expired session. The cloud records it
		// with the user name and a location.
		Application.getInstance().timerDestory();
		Application.getInstance().timerInit();
		waitFor("the login record", () -> cloud.records.contains("login driver 中国,广东,深圳"));
		String session = UserInfoRecord.getInstance().getSessionId();
		assertFalse(session.isEmpty());
		// The login time is refreshed to within 10 s of now.
		assertTrue(System.currentTimeMillis() / 1000 - UserInfoRecord.getInstance().getLoginTime() < 10);

		// Expected to log the old session out at the cloud and get a new session id.
		Application.getInstance().IsSessionUseble();
		waitFor("the next session", () -> !UserInfoRecord.getInstance().getSessionId().equals(session));
		assertTrue(cloud.records.contains("logout driver"));
	}

	@Test
	public void refusedLoginLogsOut() {
		storeLogin("wrong");
		// A one-element array lets the anonymous receiver set a flag that the waitFor lambda can
		// read.
		boolean[] timeout = { false };
		Application.getInstance().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				timeout[0] = true;
			}
		}, new IntentFilter("aiproforcloud_logout_timeout"));
		Application.getInstance().autoLogin();
		waitFor("the logout", () -> timeout[0]);
		// After the refusal, the login time is back to 0 and the saved password is empty.
		assertEquals(0, UserInfoRecord.getInstance().getLoginTime());
		assertEquals("", UserInfoRecord.getInstance().getLoginUserPassword());
	}

	@Test
	public void shareIsPostedToThePlaza() {
		storeLogin("secret");
		Application.getInstance().autoLogin();
		waitFor("the session", () -> !UserInfoRecord.getInstance().getSessionId().isEmpty());
		MainAct main = LiveViewTest.startMain();
		Map<String, String> entity = new HashMap<>();
		entity.put("fileName", "A.JPG");
		boolean[] posted = { false };
		new ShareSdkUtils(main).showShareDesc(entity, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				posted[0] = true;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
			}
		});
		// showShareDesc opens a dialog whose view is an EditText. The text typed there is sent as
		// the description.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("雨夜");
		DvrPhotosTest.confirmDialog();
		waitFor("the post", () -> posted[0]);
		// The cloud's last record lists the posted fields: the typed description and the fileName
		// taken from entity.
		assertEquals("share driver {description=[雨夜], fileName=[A.JPG]}", cloud.records.get(cloud.records.size() - 1));
	}
}
