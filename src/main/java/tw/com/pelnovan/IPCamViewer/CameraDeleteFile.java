/*
 * Deletes the selected camera files one at a time through a chain of tasks that share
 * sSelectedFiles. Each task sends a delete command for the head of the list on a background
 * thread. onPostExecute then removes that head and starts a new task over the same list, and
 * dismisses the progress dialog once the list is empty. mTotalFile carries the starting count down
 * the chain: the three-argument constructor takes it from the list size, and each follow-up task
 * receives it through the four-argument one.
 */
package tw.com.pelnovan.IPCamViewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URL;
import java.util.List;

import tw.com.pelnovan.IPCamViewer.FileBrowser.Model.FileNode;

public class CameraDeleteFile extends AsyncTask<URL, Integer, String>{
	
	Context mContext;
	String TAG="CameraDeleteFile";
	List<FileNode> sSelectedFiles;
	int mTotalFile;
	private ProgressDialog mProgDlg = null;
	FileNode fileNode;
	public CameraDeleteFile(Context mContext, List<FileNode> sSelectedFiles,ProgressDialog mProgDlg) {
		super();
		this.mContext = mContext;
		this.sSelectedFiles = sSelectedFiles;
		this.mProgDlg = mProgDlg;
		mTotalFile = sSelectedFiles.size();
	}
	public CameraDeleteFile(Context mContext, List<FileNode> sSelectedFiles,ProgressDialog mProgDlg,int mTotalFile) {
		super();
		this.mContext = mContext;
		this.sSelectedFiles = sSelectedFiles;
		this.mProgDlg = mProgDlg;
		this.mTotalFile = mTotalFile;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		
	}
	
	@Override
	protected String doInBackground(URL... params) {
		// Reads the head without removing it; onPostExecute removes it later, so the list must not
		// be empty when a task starts.
		fileNode = sSelectedFiles.get(0);
		URL url = CameraCommand.commandSetdeletesinglefileUrl(fileNode.mName);
		if (url != null) {
			
			return CameraCommand.sendRequest(url);
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mProgDlg != null) {
			Log.d(TAG,"delete file onProgressUpdate");
			mProgDlg.setMessage(fileNode.mName);
			// Shows files removed so far, e.g. 5 files in total with 3 left after the removal
			// gives 2.
			mProgDlg.setProgress(mTotalFile-sSelectedFiles.size());
		}
		super.onProgressUpdate(values);
	}

	
	@Override
	protected void onPostExecute(String result) {
		Activity activity = (Activity) mContext;
		FileNode node = sSelectedFiles.remove(0);
		Log.d(TAG,"delete file response:"+result);
		// A null response, one equal to "709\n?", or one containing "723" leaves the node selected
		// and publishes no progress. As long as mContext is not null, the chain still moves on to
		// the next file or closes the dialog.
		if (result == null || result.equals("709\n?")
					||result.contains("723")) {
			if (activity != null) {
				if (result != null && result.contains("723")) {
					Log.d(TAG,"delete file read only");
				}
					
				
				if (sSelectedFiles.size() > 0) {
					//use recursion delete single file
					new CameraDeleteFile(mContext, sSelectedFiles,mProgDlg,mTotalFile)
						.execute(new URL[0]);
				}else {
					//delete completion
					if (mProgDlg != null) {
						mProgDlg.dismiss();
						mProgDlg = null;
					}
					
				}
					
			}
		} else {
			//uncheck
			node.mSelected = false;
			try {
				publishProgress();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (sSelectedFiles.size() > 0) {
				//use recursion delete single file
				new CameraDeleteFile(mContext, sSelectedFiles,mProgDlg,mTotalFile)
							.execute(new URL[0]);
			}else {
				//delete completion
				if (mProgDlg != null) {
					Log.d(TAG,"---------mProgDlg  dismiss---"+result);
					mProgDlg.dismiss();
					mProgDlg = null;
				}
			}
				
		}
		
		super.onPostExecute(result);
	}
	
	

}
