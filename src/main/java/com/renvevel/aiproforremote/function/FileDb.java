/*
 * Opens the greenDAO database "db" through DaoMaster's DevOpenHelper and keeps a FileDao session
 * for inserting file records.
 */
package com.renvevel.aiproforremote.function;

import android.content.Context;

import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.File;
import de.greenrobot.daoexample.FileDao;

/** The table of files the app has taken from the DVR. */
public class FileDb {
	private final FileDao fileDao;

	public FileDb(Context context, boolean readOnly) {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "db", null);
		// readOnly picks the readable database. insert is meant for the writable one.
		fileDao = new DaoMaster(readOnly ? helper.getReadableDatabase() : helper.getWritableDatabase()).newSession().getFileDao();
	}

	public long insert(File file) {
		return fileDao.insert(file);
	}
}
