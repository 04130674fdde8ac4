/*
 * Downloads one camera file over HTTP into a local directory while holding a Wi-Fi lock and a
 * partial wake lock. onPreExecute removes and unselects the head of the shared file list, takes
 * both locks and may show a progress dialog. doInBackground streams the response to disk,
 * publishes progress, and reports the outcome to onDataFinishedListener from the background
 * thread. onPostExecute or onCancelled dismisses the dialog and releases both locks. The dialog's
 * Cancel button sets mCancelled, which the copy loop checks after each chunk. The listener must be
 * set before execute, which takes the file's URL.
 */
package tw.com.pelnovan.IPCamViewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.FileSystemManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import tw.com.pelnovan.IPCamViewer.FileBrowser.Model.FileNode;

public class DownloadTask extends AsyncTask<URL, Integer, Boolean> {
	Context mContext;
	List<FileNode> mfileList;
	int mType;
	View mview;
	OnDataFinishedListener onDataFinishedListener;
	
	public void setOnDataFinishedListener(OnDataFinishedListener onDataFinishedListener) {
		this.onDataFinishedListener = onDataFinishedListener;
	}
	String DownLoadPath;

	/**
	 * emergency chooses between two download directories, but when isShow is false the cache
	 * directory replaces either one and no dialog is shown.
	 */
	public DownloadTask(Context mContext, List<FileNode> aDownloadFiles,
			int type,View view,boolean emergency,boolean isShow) {
		super();
		this.mContext = mContext;
		this.mfileList = aDownloadFiles;
		this.mType = type;
		this.mview= view;
		mIsShowDialog = isShow;
		if (emergency) {
			DownLoadPath = 
					FileSystemManager.getInstance().getEmerFileDownDirectory();
		}else {
			DownLoadPath = 
					FileSystemManager.getInstance().getFileDownDirectory();
		}
		if (mIsShowDialog == false) {
			DownLoadPath = FileSystemManager.getInstance().getFileCacheDirectory();
		}
	}

	String urlString;
	boolean mIsShowDialog;

	private ProgressDialog mProgressDialog = null;
	DownloadTask sDownloadTask;

	PowerManager.WakeLock mWakeLock;
	WifiManager.WifiLock mWifiLock;

	String mFileName;
	String mIp;
	/**
	 * Written on the UI thread by the Cancel button and read by the copy loop on the background
	 * thread, hence volatile.
	 */
	volatile boolean mCancelled;

	@Override
	protected void onPreExecute() {
		// The list must not be empty; the URL passed to execute decides what is fetched, and the
		// removed node only has mSelected cleared.
		FileNode tmpNode = mfileList.remove(0);
		
		tmpNode.mSelected = false;

		Log.i("DownloadTask", "onPreExecute");
		mWifiLock = ((WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE))
				.createWifiLock(WifiManager.WIFI_MODE_FULL,
						"DownloadTask");
		mWifiLock.acquire();
		mWakeLock = ((PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "DownloadTask");
		mWakeLock.acquire();

		mCancelled = false;

		if (mIsShowDialog) {
			showProgress(mContext);
		}
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(URL... param) {
		Boolean result = false;
		Log.i("DownloadTask", "doInBackground " + param[0]);

		try {
			int r = -1;
			mIp = param[0].getHost();
			URL url = param[0];

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			// Connecting may take at most 3 seconds, while each read may block up to 5 minutes.
			con.setConnectTimeout(3 * 1000);
			con.setReadTimeout(5 * 60 * 1000);
			con.setUseCaches(false);
			con.setDoInput(true);
			con.connect();
			InputStream response = con.getInputStream();
			// The local name is the last segment of the URL's file part, e.g. /DCIM/clip.mp4 gives
			// clip.mp4.
			mFileName = param[0].getFile().substring(param[0].getFile().lastIndexOf(File.separator) + 1);

			File dir = new File(DownLoadPath);
			File file = new File(dir, mFileName);
			Log.i("Path",dir.getPath() + File.separator + mFileName );
			// Any earlier file with the same name is replaced.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			FileOutputStream fo = new FileOutputStream(file);
			byte[] buffer = new byte[1024 * 1024];
			float progress = 0;
			float tmpP = 0;
			
			try {
				
				while ((r = response.read(buffer)) > 0) {

					fo.write(buffer, 0, r);
					if (mProgressDialog != null) {
						Log.d("yzy","------progress1:"+(int) file.length()+","+con.getContentLength());
						// Fraction of the content length written so far, while progress holds the
						// fraction at the last report. Example: 30,000 of 2,000,000 bytes gives
						// 0.015, which is at least 0.01, so a report goes out and progress becomes
						// 0.015.
						tmpP = (float)file.length()/(float)con.getContentLength();
						float tmp = tmpP-progress;
						Log.d("yzy","------progress2:"+tmpP+","+progress+","+tmp);
						// only report progress after at least one percent more was received
						if (tmp >= 0.01 ) {
							publishProgress(
									con.getContentLength(),
									(int) file.length());
							progress = tmpP;
						}
					}
					// Checked once per chunk, so up to one more 1 MB buffer can be written after
					// Cancel is pressed.
					if (mCancelled) {
						con.disconnect();
						break;
					}
				}
				
			} catch (Throwable e) {
				// On any failure during the copy, streams are closed and the partial file is
				// deleted. The error is then rethrown, and an IOException ends in the outer catch,
				// which tells the listener and returns false.
				Log.i("DownloadTask", "doInBackground close START");
				response.close();
				fo.close();
				Log.i("DownloadTask", "doInBackground disconnect START");
				con.disconnect();
				Log.i("DownloadTask", "doInBackground disconnect FINISHED");
				file.delete();
					
				throw e;
			}
			
			Log.i("DownloadTask", "doInBackground close START");
			response.close();
			fo.close();
			Log.i("DownloadTask", "doInBackground disconnect START");
			con.disconnect();
			Log.i("DownloadTask", "doInBackground disconnect FINISHED");

			// The listener is called here on the background thread, not the UI thread.
			if (mCancelled) {
				onDataFinishedListener.onDataFailed();
				
			}else {
				onDataFinishedListener.onDataSuccessfully(mType);
				// mType picks the broadcasts that announce the new file: 1 sends two, 2 sends one,
				// and 1003 or any other value sends none.
				switch (mType) {
				case 1:
					UtilAssist.Util_SendBroadCast("localmedia_addnewmedia", mFileName);
					UtilAssist.Util_SendBroadCast("localmedia_addnewmedia_NoUpload", mFileName);
					break;
				case 1003:
					
					break;
				case 2:
					UtilAssist.Util_SendBroadCast("localmedia_addnewmedia_collect", mFileName);
					break;

				default:
					break;
				}
				
				
			}
			// After a cancel the partial file is removed and false is returned; true is returned
			// only when no cancel happened.
			if (mCancelled && file.exists()) {
				file.delete();
				return result;
			}
			
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
			onDataFinishedListener.onDataFailed();
		}

		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mProgressDialog != null) {
			// Arrives as content length, then bytes written.
			int max = values[0];
			int progress = values[1];
			String unit = "Bytes";
			mProgressDialog.setMessage(mFileName);
			Log.d("yzy","-----------max:"+max+",progress:"+progress);
			// Scales to KB above 1024 bytes, then to MB above 10240 KB. For example, 52,428,800
			// bytes becomes 51200 KB and then 50 MB, and integer division truncates the progress
			// count the same way.
			if (max > 1024) {
				max /= 1024;
				progress /= 1024;
				unit = "KB";
				
			}
			if (max > 1024 * 10) {
				max /= 1024;
				progress /= 1024;
				unit = "MB";
			}
			mProgressDialog.setMax(max);
			mProgressDialog.setProgress(progress);
			mProgressDialog.setProgressNumberFormat("%1d/%2d " + unit);
		}
		super.onProgressUpdate(values);
	}

	/**
	 * Sets the cancel flag, then unselects and drops every file still queued, which empties the
	 * caller's shared list.
	 */
	private void cancelDownload() {
		mCancelled = true;
		// need clear checked flag
		for (FileNode fileNode : mfileList) {
			fileNode.mSelected = false;
		}
		
		mfileList.clear();
	}

	@Override
	protected void onCancelled() {
		Log.i("DownloadTask", "onCancelled");

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		// Both locks are released here as well as in onPostExecute, because a cancelled AsyncTask
		// calls onCancelled instead of onPostExecute.
		sDownloadTask = null;
		mWakeLock.release();
		mWifiLock.release();

		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Log.i("DownloadTask", "onPostExecute "
				+ mFileName
				+ " "
				+ (mCancelled ? "CANCELLED"
						: (result == true ? "SUCCESS" : "FAIL")));

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		sDownloadTask = null;
		mWakeLock.release();
		mWifiLock.release();

		super.onPostExecute(result);
	}

	/**
	 * Builds a fresh dialog on the UI thread, first dismissing any that is still showing. With
	 * setCancelable(false), the Back key cannot close it, so it closes through its Cancel button
	 * or the dismiss calls in onPostExecute and onCancelled.
	 */
	void showProgress(final Context context) {
		((Activity)mContext).runOnUiThread(new Runnable () {
			
			@Override
			public void run() {
				
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				mProgressDialog = new ProgressDialog(mContext);
				
				mProgressDialog.setTitle(Application.getAppString(R.string.download));
				mProgressDialog.setMessage(Application.getAppString(R.string.tip_wait));
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMax(100);
				mProgressDialog.setProgress(0);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				
				mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
						"Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								cancelDownload();
								dialog.dismiss();
							}
						});
				
				mProgressDialog.show();
				
			}
		});
	}

	/**
	 * Clears the field after dismissing, so a second call does nothing.
	 */
	void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
