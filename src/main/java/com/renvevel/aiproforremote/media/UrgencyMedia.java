package com.renvevel.aiproforremote.media;

/** A media item from the event (emergency) recordings. */
public class UrgencyMedia extends AiproMedia {
	public UrgencyMedia(LocalMedia localMedia) {
		super(localMedia);
	}
}
