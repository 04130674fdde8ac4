/*
 * createPlayer always releases any earlier player and its pending retries before making a new
 * MediaPlayer, so only one player is live at a time, and each retry Runnable checks that it still
 * belongs to the current player. The surface callbacks track surfaceReady, so a player gets the
 * display whether it is created before or after the surface. onMeasure fits the largest box of
 * ratio ar into the given size.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays a stream or a file with android.media.MediaPlayer on this surface, keeping the width to
 * height ratio set by setAr. The state goes to the handler in msg.arg1: 1001 playing, 1002 video
 * size known, 1003 error, 1004 end, 1005 stopped. A live stream that fails or ends is opened again
 * after the retry delay.
 */
public class VideoViewer extends SurfaceView implements SurfaceHolder.Callback {
	public static final int STATE_PLAYING = 1001, STATE_SIZE = 1002, STATE_ERROR = 1003, STATE_END = 1004, STATE_STOPPED = 1005;
	private Handler handler;
	private double ar = 16.0 / 9.0;
	private MediaPlayer player;
	private boolean surfaceReady;
	private final Handler retryHandler = new Handler();

	public VideoViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setAr(double ar) {
		this.ar = ar;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Width-led when it fits: 1920 wide, 1200 high and ar 16/9 give 1080 high; had the height
		// been 900, the width would become 900*16/9 = 1600.
		if (width > 0 && (height == 0 || width / ar <= height)) {
			height = (int) (width / ar);
		} else {
			width = (int) (height * ar);
		}
		setMeasuredDimension(width, height);
	}

	private void report(int state) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.arg1 = state;
			handler.sendMessage(msg);
		}
	}

	/** Opens url; live: open it again retryMs after an error or its end. */
	public void createPlayer(final String url, final boolean live, final int retryMs) {
		stopPlayer();
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		final Runnable retry = new Runnable() {
			@Override
			public void run() {
				// Stale retries do nothing: once stopPlayer or a newer createPlayer has replaced
				// player, mp no longer matches.
				if (player == mp) {
					createPlayer(url, live, retryMs);
				}
			}
		};
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer p) {
				// Playback starts as soon as preparation ends; callers make no separate start
				// call.
				p.start();
				report(STATE_PLAYING);
			}
		});
		mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer p, int width, int height) {
				report(STATE_SIZE);
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer p, int what, int extra) {
				report(STATE_ERROR);
				if (live)
					retryHandler.postDelayed(retry, retryMs);
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				report(STATE_END);
				if (live)
					retryHandler.postDelayed(retry, retryMs);
			}
		});
		try {
			// Without a surface yet, surfaceCreated attaches the display later.
			if (surfaceReady) {
				mp.setDisplay(getHolder());
			}
			mp.setDataSource(url);
			mp.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			report(STATE_ERROR);
			if (live)
				retryHandler.postDelayed(retry, retryMs);
		}
	}

	private void stopPlayer() {
		// Queued retries are dropped first, so a released player is never reopened.
		retryHandler.removeCallbacksAndMessages(null);
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public void releasePlayer() {
		stopPlayer();
		report(STATE_STOPPED);
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (player != null) {
			// Detaches the display so the player does not draw to a destroyed surface;
			// surfaceCreated attaches it again.
			player.setDisplay(null);
		}
	}
}
