package com.renvevel.aiproforremote.function;

import android.content.Context;
import android.os.Environment;

import com.renvevel.aiproforremote.manager.FileSystemManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/** File work on the phone's external storage. */
public class FileUtils {
	static Context context;
	private static final FileUtils instance = new FileUtils();

	public static void setContext(Context c) {
		context = c;
	}

	public static FileUtils getInstance() {
		return instance;
	}

	/** The external storage root, ending in "/". */
	public String getSDPATH() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	public boolean externalIsExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Copies from into to; false when to already exists. */
	public boolean copyFile(File from, File to) throws IOException {
		if (to.exists()) {
			return false;
		}
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		}
		return true;
	}

	public boolean deleteFileByLocation(String location) {
		return new File(location).delete();
	}

	/** Moves the file into the album's share folder. */
	public boolean shareFileByLocation(String location) {
		File shareDir = new File(FileSystemManager.getInstance().getFileShareDirectory());
		shareDir.mkdirs();
		File file = new File(location);
		return file.renameTo(new File(shareDir, file.getName()));
	}

	/** Adds the paths of the album's files ending in suffix. */
	public void getLocalFile(List<String> list, String suffix) {
		listFiles(list, FileSystemManager.getInstance().getFileDownDirectory(), suffix);
	}

	/** Adds the paths of the event folder's files ending in suffix. */
	public void getLocalUrgentVideo(List<String> list, String suffix) {
		listFiles(list, FileSystemManager.getInstance().getEmerFileDownDirectory(), suffix);
	}

	private void listFiles(List<String> list, String dir, String suffix) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile() && f.getName().toUpperCase().endsWith(suffix.toUpperCase())) {
				list.add(f.getPath());
			}
		}
	}
}
