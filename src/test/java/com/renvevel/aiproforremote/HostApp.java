package com.renvevel.aiproforremote;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.data.DeviceLinkState;
import com.renvevel.aiproforremote.function.SharedPreferencesDealRemote;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.CloudStandIn;
import standin.DvrStandIn;

/**
 * The app as the host runs it here: external storage mounted, the phone on the DVR's Wi-Fi, the
 * DVR at the DVR stand-in and the cloud service at the cloud stand-in, all set before the app
 * starts. Named in robolectric.properties.
 */
public class HostApp extends Application {
	public static DvrStandIn dvr;
	public static CloudStandIn cloud;

	@Override
	public void onCreate() {
		try {
			dvr = new DvrStandIn(0, Files.createTempDirectory("dvr").toFile());
			cloud = new CloudStandIn(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DVR_IP = "127.0.0.1:" + dvr.getPort();
		// a new process starts without the last run's stream address
		DEFAULT_H264_URL = "";
		DeviceLinkState.getInstance().deviceLinkInfo.ssid = "";
		// and without the share roots FileProvider kept for the last run's storage folder
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
		setWifi(this, true);
		getSharedPreferences(SharedPreferencesDealRemote.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("server_url", "http://127.0.0.1:" + cloud.getPort()).commit();
		super.onCreate();
	}

	public static void setWifi(Context context, boolean on) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(on ? "\"DVR-CAM\"" : "<unknown ssid>");
		shadowOf((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs the main looper (advancing its clock) until condition holds; fails after 15 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static File album() {
		return new File(Environment.getExternalStorageDirectory(), "Aipro");
	}
}
