/*
 * A LocalMedia kept as a video; AiproMedia.getType gives 0.
 */
package com.renvevel.aiproforremote.media;

public class LocalVideo extends LocalMedia {
	public LocalVideo(String name, String size, String location) {
		super(name, size, location);
	}
}
