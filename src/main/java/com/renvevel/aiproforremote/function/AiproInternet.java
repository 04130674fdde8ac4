package com.renvevel.aiproforremote.function;

import android.app.ProgressDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.manager.UserInfoRecord;

import java.io.File;
import java.util.Map;

import org.apache.http.Header;

/**
 * HTTP calls of the app: plain GETs to the DVR and the cloud service's calls. The service's base
 * address is the setting "server_url" (default R.string.server_url). The session cookie JSESSIONID
 * is kept by the shared client's cookie store; another client is given the recorded session id.
 */
public class AiproInternet {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static String getServerUrl() {
		return SharedPreferencesDealRemote.getInstance().getKeyValue("server_url", Application.getAppString(R.string.server_url));
	}

	public static void AsyncHttpGet(String url, TextHttpResponseHandler handler) {
		client.get(url, handler);
	}

	public static void IsUsebleOfSession(TextHttpResponseHandler handler) {
		client.get(getServerUrl() + "/user/isSessionUseful", handler);
	}

	public static void userLogin(String userName, String password, TextHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		params.put("password", password);
		client.post(getServerUrl() + "/user/login", params, handler);
	}

	public static void userLogoutHistory(TextHttpResponseHandler handler) {
		client.post(getServerUrl() + "/user/logoutHistory", handler);
	}

	public static void requestUserLoginAddress(TextHttpResponseHandler handler) {
		client.get(getServerUrl() + "/user/loginAddress", handler);
	}

	public static void userLoginHistory(String address, TextHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("address", address);
		client.post(getServerUrl() + "/user/loginHistory", params, handler);
	}

	/** The firmware list: {"success":true,"data":[{"product":..,"version":..}]}. */
	public static void getDvrVersion(TextHttpResponseHandler handler) {
		client.get(getServerUrl() + "/firmware/list", handler);
	}

	/** Downloads the firmware package into the app's folder, showing its progress in dialog. */
	public static void UpdateDvrDownload(final ProgressDialog dialog, String version, String product) {
		RequestParams params = new RequestParams();
		params.put("product", product);
		params.put("version", version);
		File target = new File(FileSystemManager.getInstance().getFileDownDirectory(), product + "_" + version + ".bin");
		client.get(getServerUrl() + "/firmware/download", params, new FileAsyncHttpResponseHandler(target) {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				dialog.setMax((int) totalSize);
				dialog.setProgress((int) bytesWritten);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				dialog.dismiss();
				Application.showToast(R.string.download_succeed);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				dialog.dismiss();
				file.delete();
				Application.showToast(R.string.tip_try_again_later);
			}
		});
	}

	/** Posts a share to the plaza: the entity's fields and the user's description. */
	public static void addShareToPiaza(AsyncHttpClient httpClient, Map<String, String> entity, String description, TextHttpResponseHandler handler) {
		RequestParams params = new RequestParams(entity);
		params.put("description", description);
		String sessionId = UserInfoRecord.getInstance().getSessionId();
		if (sessionId != null && !sessionId.isEmpty()) {
			httpClient.addHeader("Cookie", "JSESSIONID=" + sessionId);
		}
		httpClient.post(getServerUrl() + "/share/plaza", params, handler);
	}
}
