/*
 * Adds the live-view fragment synchronously and shows it. When the phone is on the DVR's Wi-Fi, it
 * starts BindDevice to fetch the firmware version. The photo button lists the DVR's photos,
 * refills FileList and opens the newest in PreviewPicture. The other buttons open LocalResAct with
 * a type and an urgency flag. onResume resets the fragment's static URL from
 * Application.DEFAULT_H264_URL.
 */
package com.renvevel.aiproforremote.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.fragment.StreamPlayerFragment;
import com.renvevel.aiproforremote.function.FileList;
import com.renvevel.aiproforremote.function.SharedPreferencesDealRemote;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.function.WifiAdmin2;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.pelnovan.IPCamViewer.CameraCommand;
import tw.com.pelnovan.IPCamViewer.DownloadFileListTask;
import tw.com.pelnovan.IPCamViewer.FileBrowser.FileBrowser;
import tw.com.pelnovan.IPCamViewer.FileBrowser.Model.FileNode;

/**
 * The start screen: the DVR's live view, and the ways to the DVR's photos, the local pictures,
 * videos and event videos. When the DVR is connected it binds it: reads its firmware version.
 */
public class MainAct extends BaseActivity {
	StreamPlayerFragment streamPlayerFragment;

	@Override
	protected int getContentViewId() {
		return R.layout.act_main;
	}

	@Override
	protected void initWidget() {
		streamPlayerFragment = StreamPlayerFragment.newInstance(Application.DEFAULT_H264_URL);
		// commitNow runs the add at once, so isAdded is true when showFragment checks it. With a
		// plain commit, showFragment would do nothing.
		getSupportFragmentManager().beginTransaction().add(R.id.main_player, streamPlayerFragment).commitNow();
		streamPlayerFragment.showFragment();
	}

	@Override
	protected void initOther() {
		if (WifiAdmin2.getInstance().isConnectedDVR(this)) {
			// Skipped when not on the DVR's network, so no request is sent to an unreachable
			// device.
			new BindDevice().execute();
		}
	}

	@Override
	protected void onResume() {
		// The live URL may have been learnt from the DVR after the fragment was made.
		StreamPlayerFragment.mMediaUrl = Application.DEFAULT_H264_URL;
		super.onResume();
	}

	/** Reads the DVR's firmware version into cur_ver and FwVer, then broadcasts bind_device. */
	class BindDevice extends AsyncTask<URL, Integer, String> {
		@Override
		protected String doInBackground(URL... params) {
			URL url = CameraCommand.commandGetFwVersion();
			// A null command URL or a missing Camera.Menu.FWversion value gives null, which
			// onPostExecute ignores.
			return url == null ? null : CameraCommand.getValue(CameraCommand.sendRequest(url), "Camera.Menu.FWversion");
		}

		@Override
		protected void onPostExecute(String version) {
			// On null nothing is stored and bind_device is not broadcast.
			if (version != null) {
				SharedPreferencesDealRemote.getInstance().setKeyValue("cur_ver", version);
				Application.FwVer = version;
				UtilAssist.Util_SendBroadCast("bind_device");
			}
		}
	}

	/** Lists the DVR's photos and shows the newest. */
	public void clickDvrPhotos(View v) {
		DownloadFileListTask task = new DownloadFileListTask("Photo", 0, this);
		task.setOnDataFinishedListener(new OnDataFinishedListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onDataSuccessfully(Object obj) {
				List<Map<String, Object>> imageList = FileList.getInstance().getImageList();
				// Cleared first so the list holds only this reply's photos. An empty reply leaves
				// it empty.
				imageList.clear();
				String newest = null;
				for (FileNode node : (List<FileNode>) obj) {
					String name = UtilAssist.getFileNameForLocation(node.mName);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("fileName", name);
					imageList.add(map);
					// Newest means the greatest name by string order. For example, IMG_0012.JPG
					// beats IMG_0009.JPG at the seventh character, '1' over '0'. Names of
					// different lengths compare character by character, so IMG_10 sorts before
					// IMG_9.
					if (newest == null || name.compareTo(newest) > 0)
						newest = name;
				}
				// Null here means the reply held no photos.
				if (newest == null) {
					Application.showNoDataToast();
					return;
				}
				Intent intent = new Intent(MainAct.this, PreviewPicture.class);
				intent.putExtra("file_name", newest);
				intent.putExtra("file_path", CameraCommand.PHOTO_DIR);
				startActivity(intent);
			}

			@Override
			public void onDataFailed() {
				Application.showNoDataToast();
			}
		});
		task.execute(new FileBrowser());
	}

	public void clickLocalPictures(View v) {
		openLocalRes(1, 0);
	}

	public void clickLocalVideos(View v) {
		openLocalRes(2, 0);
	}

	public void clickEventVideos(View v) {
		openLocalRes(2, 1);
	}

	/**
	 * type 1 is pictures and 2 is videos. isUrgent 1 narrows videos to event videos.
	 */
	private void openLocalRes(int type, int isUrgent) {
		Intent intent = new Intent(this, LocalResAct.class);
		intent.putExtra("type", type);
		intent.putExtra("isUrgent", isUrgent);
		startActivity(intent);
	}
}
