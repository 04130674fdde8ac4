/*
 * Titled from the picture string resource. When created, it has MediaLibrary scan the media with
 * the hosting activity. The grid is then found in the inflated layout.
 */
package com.renvevel.aiproforremote.fragment;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.manager.MediaLibrary;
import com.renvevel.aiproforremote.widget.FileListView;

/** The album's pictures: the grid of FileListView over a fresh MediaLibrary scan. */
public class LocalPictureFragment extends MainFragment {
	public FileListView fileListView;

	public LocalPictureFragment() {
		super(Application.getAppString(R.string.picture));
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.fragment_local_picture;
	}

	@Override
	public void initMember() {
		// Runs in onCreate, before the view and its grid exist.
		MediaLibrary.getInstance().loadMediaItems(getActivity());
	}

	@Override
	public void findWidget() {
		fileListView = (FileListView) mView.findViewById(R.id.lv_picture);
	}
}
