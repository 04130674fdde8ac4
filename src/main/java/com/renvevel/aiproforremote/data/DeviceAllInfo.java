package com.renvevel.aiproforremote.data;

import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.manager.TransferFileManager;

import java.io.File;

import tw.com.pelnovan.IPCamViewer.CameraCommand;

/** What the app takes from the DVR: new photos and clips go to the album. */
public class DeviceAllInfo {
	private static final DeviceAllInfo instance = new DeviceAllInfo();

	public static DeviceAllInfo getInstance() {
		return instance;
	}

	public void addPicture(String name) {
		TransferFileManager.getInstance().download(CameraCommand.dvrPath(CameraCommand.PHOTO_DIR, name), FileSystemManager.getInstance().getFileDownDirectory());
	}

	public void addNormalVideo(String name) {
		TransferFileManager.getInstance().download(CameraCommand.dvrPath(CameraCommand.VIDEO_DIR, name), FileSystemManager.getInstance().getFileDownDirectory());
	}

	/** Moves a record file left in the storage root by an older version into the app folder. */
	public void pathTransform(String name) {
		File old = new File(FileUtils.getInstance().getSDPATH() + name);
		if (old.exists()) {
			old.renameTo(new File(FileSystemManager.getInstance().getFileDownDirectory() + name));
		}
	}
}
