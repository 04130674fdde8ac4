/*
 * download only queues work: a single-thread executor runs transfer for each request in the order
 * given, so one file is fetched at a time. transfer builds the URL from Application.DVR_IP and the
 * DVR path, streams the body into localDirectory under the same file name, and registers the file
 * with MediaLibrary only after a complete copy.
 */
package com.renvevel.aiproforremote.manager;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.function.UtilAssist;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads DVR files one after another into a local folder. It broadcasts file_download_size and
 * file_downloading (key_int) while a file comes in, adds the finished file to the MediaLibrary,
 * and sends File_Transfer_Fail when a transfer breaks.
 */
public class TransferFileManager {
	private static final TransferFileManager instance = new TransferFileManager();
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	public static TransferFileManager getInstance() {
		return instance;
	}

	public void download(final String dvrPath, final String localDirectory) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				transfer(dvrPath, localDirectory);
			}
		});
	}

	private void transfer(String dvrPath, String localDirectory) {
		String name = UtilAssist.getFileNameForLocation(dvrPath);
		File file = new File(localDirectory, name);
		try {
			HttpURLConnection con = (HttpURLConnection) new URL("http://" + Application.DVR_IP + dvrPath).openConnection();
			con.setConnectTimeout(3 * 1000);
			con.setReadTimeout(60 * 1000);
			// getContentLength is -1 when the DVR sends no length, and that value is broadcast as
			// it is.
			UtilAssist.Util_SendBroadCast("file_download_size", con.getContentLength());
			try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[64 * 1024];
				int total = 0;
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					total += n;
					UtilAssist.Util_SendBroadCast("file_downloading", total);
				}
			} finally {
				con.disconnect();
			}
		} catch (Exception e) {
			Application.Loge("TransferFileManager", "download " + dvrPath + " failed: " + e);
			// The partial file is removed, so a failed transfer leaves nothing in the folder.
			file.delete();
			UtilAssist.Util_SendBroadCast("File_Transfer_Fail", name);
			return;
		}
		// Only a name ending in .JPG, in any case, is typed 1 (picture); every other file is 0
		// (video), e.g. img.jpg gives 1.
		int mediaType = name.toUpperCase().endsWith(".JPG") ? 1 : 0;
		MediaLibrary.getInstance().addLocalMedia(name, file.getPath(), MediaLibrary.TYPE_NORMAL, mediaType);
	}
}
