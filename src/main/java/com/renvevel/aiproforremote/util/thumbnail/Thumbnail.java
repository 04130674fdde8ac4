package com.renvevel.aiproforremote.util.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

public class Thumbnail {
	/** Shows a frame of the video name (a bare name or a path) from folder dir in imageView. */
	public static void setAllVideoThumbnail(ImageView imageView, String dir, String name) throws IOException {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(new File(dir, new File(name).getName()).getPath());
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
