package com.renvevel.aiproforremote.util.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

public class Thumbnail {
	/** Shows a frame of the video in imageView: a full path is read as it is, a bare name from folder dir. */
	public static void setAllVideoThumbnail(ImageView imageView, String dir, String name) throws IOException {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			File video = new File(name);
			retriever.setDataSource((video.isAbsolute() ? video : new File(dir, name)).getPath());
			Bitmap frame = retriever.getFrameAtTime();
			if (frame == null) {
				throw new IOException("no frame in " + name);
			}
			imageView.setImageBitmap(frame);
		} finally {
			retriever.release();
		}
	}
}
