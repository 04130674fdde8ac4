/*
 * Asks FileBrowser for the listing of mDirectory starting at offset 0; each ContinuedDownloadTask
 * resumes from mfrom, a field shared with the outer instance and set by the previous
 * retrieveFileList call. Every onPostExecute adds the page to fileList and reports the whole list
 * to onDataFinishedListener once FileBrowser is complete or the accumulated list is empty. The
 * listener must be set before execute, since both paths call it without a null check.
 */
package tw.com.pelnovan.IPCamViewer;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;

import java.util.ArrayList;
import java.util.List;

import tw.com.pelnovan.IPCamViewer.FileBrowser.FileBrowser;
import tw.com.pelnovan.IPCamViewer.FileBrowser.Model.FileNode;

/**
 * Fetches a camera directory listing page by page. Pages accumulate in fileList, and
 * ContinuedDownloadTask is chained until FileBrowser reports completion.
 */
public class DownloadFileListTask extends AsyncTask<FileBrowser, Integer, FileBrowser> {
	
	int mfrom;
	Context mcontext;
	String mDirectory;
	List<FileNode> fileList;
	OnDataFinishedListener onDataFinishedListener; 
	public void setOnDataFinishedListener(OnDataFinishedListener onDataFinishedListener) {
		this.onDataFinishedListener = onDataFinishedListener;
	}
	public DownloadFileListTask(String mDirectory,int mfrom,Context mcontext) {
		this.mDirectory = mDirectory;
		this.mfrom = mfrom;
		this.mcontext = mcontext;
		fileList = new ArrayList<FileNode>();
	}
	@Override
	protected void onPreExecute() {
		// Replaces the value given to the constructor, so the first request always starts at 0.
		mfrom = 0;
		super.onPreExecute();
	}
	@Override
	protected FileBrowser doInBackground(FileBrowser... params) {
		Log.i("Browser", "From" + mfrom);
		// The returned offset is where the next ContinuedDownloadTask resumes.
		mfrom = params[0].retrieveFileList(mDirectory, FileNode.Format.all,
					0);
		return params[0];
	}
	
	@Override
	protected void onPostExecute(FileBrowser result) {
		Activity activity = (Activity) mcontext;
		
		if (activity != null) {
			fileList.addAll(result.getFileList());
			if (result
					.isCompleted() || fileList.size() == 0) {
				//file list download finish
				onDataFinishedListener.onDataSuccessfully(fileList);
			} else {
				//download again
				new ContinuedDownloadTask().execute(result);
			}
		}
		else {
			// Reached only when mcontext is null, because casting null to Activity succeeds and
			// yields null.
			onDataFinishedListener.onDataFailed();
		}
	
	}
	

	private class ContinuedDownloadTask extends
			AsyncTask<FileBrowser, Integer, FileBrowser> {

		@Override
		protected FileBrowser doInBackground(final FileBrowser... params) {


			mfrom = params[0].retrieveFileList(mDirectory, FileNode.Format.all,
						mfrom);
			return params[0];
		}
		
		@Override
		protected void onPostExecute(FileBrowser result) {
			Activity activity = (Activity) mcontext;
			if (activity == null) {
				return;
			}
			
			if (activity != null) {
				//add filelist
				for (FileNode fileNode : result.getFileList()) {
					// Pages after the first skip nodes that FileNode's equals finds already
					// present; the first page is added without this check.
					if (!fileList.contains(fileNode)) {
						fileList.add(fileNode);
					}
				}
				
				if (result
						.isCompleted() || fileList.size() == 0) {
					//file list download finish
					onDataFinishedListener.onDataSuccessfully(fileList);
				} else {
					//download again
					new ContinuedDownloadTask().execute(result);
				}
			}
		}
		

	}
	

}
