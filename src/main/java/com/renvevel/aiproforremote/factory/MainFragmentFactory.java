/*
 * Makes a new fragment each call for the local video and local picture ids.
 */
package com.renvevel.aiproforremote.factory;

import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.fragment.LocalPictureFragment;
import com.renvevel.aiproforremote.fragment.LocalVedioFragment;

/** Builds the fragment MainFragmentManager shows for an id. */
public class MainFragmentFactory {
	public static final int FRAGMENT_LOCAL_VIDEO = 4;
	public static final int FRAGMENT_LOCAL_PICTURE = 5;

	public static MainFragment getFunctionItem(int id) {
		switch (id) {
		case FRAGMENT_LOCAL_VIDEO:
			return new LocalVedioFragment();
		case FRAGMENT_LOCAL_PICTURE:
			return new LocalPictureFragment();
		default:
			// Every other id gives null, which the caller must check.
			return null;
		}
	}
}
