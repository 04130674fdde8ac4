/*
 * Plays the intent-extra_playurl extra in a VideoViewer and shows the intent-extra_playfilename
 * extra as the title. The stream counts as live only when intent-extra_islive is true; an absent
 * extra means false. The player is made in initOther, after findWidget has found the viewer, and
 * released in onDestroy.
 */
package com.renvevel.aiproforremote.activity;

import android.widget.TextView;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.widget.VideoViewer;

/** Plays intent-extra_playurl full screen (the live stream or a local video) under its title. */
public class CloudLivePayerAct extends BaseActivity {
	VideoViewer videoViewer;

	@Override
	protected int getContentViewId() {
		return R.layout.act_cloud_live_player;
	}

	@Override
	protected void findWidget() {
		videoViewer = (VideoViewer) findViewById(R.id.live_player_surface);
		((TextView) findViewById(R.id.live_player_title)).setText(getIntent().getStringExtra("intent-extra_playfilename"));
	}

	@Override
	protected void initOther() {
		videoViewer.createPlayer(getIntent().getStringExtra("intent-extra_playurl"), getIntent().getBooleanExtra("intent-extra_islive", false), 600);
	}

	@Override
	protected void onDestroy() {
		// Released before super.onDestroy, so the player is stopped while the activity still
		// exists.
		videoViewer.releasePlayer();
		super.onDestroy();
	}
}
