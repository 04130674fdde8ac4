/*
 * Builds its MediaDisplayAdapter over MediaLibrary's picture list and reads the adapter's
 * mIsOptionState on every tap to choose between toggling a selection and opening a full-screen
 * dialog with a GestureImageByFile. A receiver, registered only while the view is attached,
 * redraws the grid on the thumbnail_completely, localmedia_delmedia and localmedia_addnewmedia
 * broadcasts.
 */
package com.renvevel.aiproforremote.widget;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.polites.android.GestureImageByFile;
import com.renvevel.aiproforremote.manager.MediaLibrary;

/**
 * The grid of the album's pictures (MediaLibrary). A tap selects in choose mode and otherwise
 * shows the picture full screen; the grid refreshes when thumbnails are made or pictures are
 * added or deleted.
 */
public class FileListView extends GridView {
	public MediaDisplayAdapter mPictureAdapter;

	private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Redraws from the list given at construction; no list is fetched again.
			mPictureAdapter.notifyDataSetChanged();
		}
	};

	public FileListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPictureAdapter = new MediaDisplayAdapter(context, MediaLibrary.getInstance().getPictureItems());
		setAdapter(mPictureAdapter);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mPictureAdapter.mIsOptionState) {
					mPictureAdapter.toggleSelect(position);
				} else {
					// The item's location is the picture's full path, which the viewer loads.
					showPicture(mPictureAdapter.getItem(position).getLocation());
				}
			}
		});
	}

	private void showPicture(String location) {
		GestureImageByFile image = new GestureImageByFile(getContext());
		image.setImagePath(location);
		Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(image);
		dialog.show();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter("thumbnail_completely");
		filter.addAction("localmedia_delmedia");
		filter.addAction("localmedia_addnewmedia");
		// Registering here and unregistering in onDetachedFromWindow match the receiver to the
		// view's time on screen; both use getContext(), so it must stay the same context.
		getContext().registerReceiver(refreshReceiver, filter);
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(refreshReceiver);
		super.onDetachedFromWindow();
	}
}
