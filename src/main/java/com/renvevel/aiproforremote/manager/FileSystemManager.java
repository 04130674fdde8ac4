package com.renvevel.aiproforremote.manager;

import com.renvevel.aiproforremote.function.FileUtils;

import java.io.File;

/** The app's folders on external storage; every path ends in "/". */
public class FileSystemManager {
	private static final FileSystemManager instance = new FileSystemManager();

	public static FileSystemManager getInstance() {
		return instance;
	}

	/** Makes the album, cache, event and share folders when external storage is there. */
	public void init() {
		if (IsHaveExternalStorage()) {
			new File(getFileDownDirectory()).mkdirs();
			new File(getFileCacheDirectory()).mkdirs();
			new File(getEmerFileDownDirectory()).mkdirs();
			new File(getFileShareDirectory()).mkdirs();
		}
	}

	public boolean IsHaveExternalStorage() {
		return FileUtils.getInstance().externalIsExist();
	}

	/** The album. */
	public String getFileDownDirectory() {
		return FileUtils.getInstance().getSDPATH() + "Aipro/";
	}

	public String getFileDownCacheDirectory() {
		return getFileDownDirectory() + "cache/";
	}

	public String getFileCacheDirectory() {
		return getFileDownCacheDirectory();
	}

	/** Event (emergency) videos. */
	public String getEmerFileDownDirectory() {
		return getFileDownDirectory() + "event/";
	}

	public String getFileShareDirectory() {
		return getFileDownDirectory() + "share/";
	}
}
