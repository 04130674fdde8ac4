/*
 * A plain AiproMedia adding nothing; UrgencyMedia is the event counterpart.
 */
package com.renvevel.aiproforremote.media;

public class NormalMedia extends AiproMedia {
	public NormalMedia(LocalMedia localMedia) {
		super(localMedia);
	}
}
