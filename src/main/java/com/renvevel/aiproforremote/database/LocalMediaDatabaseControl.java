/*
 * Opened lazily as one shared helper on the application context. addMedia stores a row without a
 * thumbnail; setThumbnail later fills that row in. getMediaBitmapUpdate tells whether that has
 * happened. getPicture rebuilds picture objects from rows of type 2 or 3, decoding any stored
 * thumbnail. The database is version 1 with one table created in onCreate.
 */
package com.renvevel.aiproforremote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.media.AiproMedia;
import com.renvevel.aiproforremote.media.LocalMedia;
import com.renvevel.aiproforremote.media.LocalPicture;
import com.renvevel.aiproforremote.media.NormalMedia;
import com.renvevel.aiproforremote.media.UrgencyMedia;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Set;

/**
 * The album's media table, one row a file: type 0 normal video, 1 urgent video, 2 normal picture,
 * 3 urgent picture, with the thumbnail once one is made.
 */
public class LocalMediaDatabaseControl extends SQLiteOpenHelper {
	private static LocalMediaDatabaseControl instance;

	private LocalMediaDatabaseControl(Context context) {
		super(context, "localmedia.db", null, 1);
	}

	public static synchronized LocalMediaDatabaseControl getInstance() {
		if (instance == null) {
			// Uses the application context, so the helper holds no activity.
			instance = new LocalMediaDatabaseControl(Application.getInstance());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE media (location TEXT PRIMARY KEY, name TEXT, size TEXT, type INTEGER, thumbnail BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addMedia(LocalMedia media, int type) {
		ContentValues values = new ContentValues();
		values.put("location", media.getLocation());
		values.put("name", media.getName());
		values.put("size", media.getSize());
		values.put("type", type);
		// A second add for a stored location is ignored, so the first row, with its type and any
		// thumbnail, stays.
		getWritableDatabase().insertWithOnConflict("media", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/** The stored pictures by location, with their thumbnails. */
	public HashMap<String, AiproMedia> getPicture() {
		HashMap<String, AiproMedia> map = new HashMap<String, AiproMedia>();
		try (Cursor c = getReadableDatabase().rawQuery("SELECT location, name, size, type, thumbnail FROM media WHERE type IN (2, 3)", null)) {
			while (c.moveToNext()) {
				// Column order from the query: location 0, name 1, size 2, type 3, thumbnail 4.
				// The constructor takes name, size, location.
				LocalPicture picture = new LocalPicture(c.getString(1), c.getString(2), c.getString(0));
				// Type 3 becomes UrgencyMedia, and every other picture type, here 2, becomes
				// NormalMedia.
				AiproMedia media = c.getInt(3) == 3 ? new UrgencyMedia(picture) : new NormalMedia(picture);
				byte[] thumbnail = c.getBlob(4);
				if (thumbnail != null) {
					media.setStoredPicture(BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length));
				}
				map.put(picture.getLocation(), media);
			}
		}
		return map;
	}

	public void removeMedia(Set<String> locations) {
		for (String location : locations) {
			// A location with no row deletes nothing and raises no error.
			getWritableDatabase().delete("media", "location = ?", new String[] { location });
		}
	}

	/** True when a thumbnail of the file is stored. */
	public boolean getMediaBitmapUpdate(String location) {
		try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM media WHERE location = ? AND thumbnail IS NOT NULL", new String[] { location })) {
			// False both for an unknown location and for a stored row whose thumbnail is still
			// null.
			return c.moveToFirst();
		}
	}

	public void setThumbnail(String location, Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect on the stored bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		ContentValues values = new ContentValues();
		values.put("thumbnail", out.toByteArray());
		// Updates only an existing row. For a location never added, nothing is stored.
		getWritableDatabase().update("media", values, "location = ?", new String[] { location });
	}
}
