package tw.com.pelnovan.IPCamViewer;

import android.app.Activity;
import android.os.AsyncTask;

import com.renvevel.aiproforremote.function.UtilAssist;

import java.net.URL;

/**
 * Asks the DVR to take a photo, then broadcasts TAKE_PHOTO_OVER with the new photo's DVR path in
 * key_string, or TAKE_PHOTO_FAILTURE.
 */
public class CameraSnapShot extends AsyncTask<URL, Integer, String> {
	Activity mActivity;

	public CameraSnapShot(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected String doInBackground(URL... params) {
		URL url = CameraCommand.commandCameraSnapshotUrl();
		return url == null ? null : CameraCommand.sendRequest(url);
	}

	@Override
	protected void onPostExecute(String result) {
		String path = CameraCommand.getValue(result, "Camera.Preview.Capture.File");
		if (path != null && !path.isEmpty()) {
			UtilAssist.Util_SendBroadCast("TAKE_PHOTO_OVER", path);
		} else {
			UtilAssist.Util_SendBroadCast("TAKE_PHOTO_FAILTURE");
		}
	}
}
