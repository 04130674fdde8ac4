package com.renvevel.aiproforremote.media;

/** A file in the album: name without suffix, size text and full path. */
public class LocalMedia {
	private final String name, size, location;

	public LocalMedia(String name, String size, String location) {
		this.name = name;
		this.size = size;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public String getSize() {
		return size;
	}

	public String getLocation() {
		return location;
	}
}
