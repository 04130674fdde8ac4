/*
 * Marks a LocalMedia as a picture; AiproMedia.getType gives 1.
 */
package com.renvevel.aiproforremote.media;

public class LocalPicture extends LocalMedia {
	public LocalPicture(String name, String size, String location) {
		super(name, size, location);
	}
}
