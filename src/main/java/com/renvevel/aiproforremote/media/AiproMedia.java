package com.renvevel.aiproforremote.media;

import android.graphics.Bitmap;

import com.renvevel.aiproforremote.database.LocalMediaDatabaseControl;

/** A media item of the library: its file and its thumbnail, which is stored once set. */
public abstract class AiproMedia {
	private final LocalMedia localMedia;
	private Bitmap picture;

	protected AiproMedia(LocalMedia localMedia) {
		this.localMedia = localMedia;
	}

	public String getName() {
		return localMedia.getName();
	}

	public String getLocation() {
		return localMedia.getLocation();
	}

	/** 0 video, 1 picture. */
	public int getType() {
		return localMedia instanceof LocalPicture ? 1 : 0;
	}

	public Bitmap getPicture() {
		return picture;
	}

	public void setPicture(Bitmap picture) {
		this.picture = picture;
		if (picture != null) {
			LocalMediaDatabaseControl.getInstance().setThumbnail(getLocation(), picture);
		}
	}

	/** Sets the thumbnail read back from the database. */
	public void setStoredPicture(Bitmap picture) {
		this.picture = picture;
	}
}
