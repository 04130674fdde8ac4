/*
 * Makes thumbnails for media items on one background worker thread, fed through a lock-guarded
 * queue. addJob queues an item that has no picture yet and signals the worker, which waits while
 * the queue is empty and then takes items one at a time. Type 1 items are decoded from their file
 * and scaled to 135x81, and other non-zero types get a blank bitmap of that size. The result is
 * stored on the item and a broadcast is sent. stop interrupts the worker to end it, and start
 * makes a new thread whenever there is none or the old one has finished.
 */
package com.renvevel.aiproforremote.function;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.database.LocalMediaDatabaseControl;
import com.renvevel.aiproforremote.media.AiproMedia;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Thumbnailer implements Runnable {

	protected Thread mThread;
	/**
	 * Pending jobs, read and written only while holding lock.
	 */
	private final Queue<AiproMedia> mItems = new LinkedList<AiproMedia>();
	private boolean isStopping = false;
	private final Lock lock = new ReentrantLock();
	private final Condition notEmpty = lock.newCondition();

	private final static String TAG = "Aipro-Thumbnailer";
	public static final int PIC_WIDTH = 135;
	public static final int PIC_HEIGHT = 81;

	static void Logd(String s) {
		Application.Logd(TAG, s);
	}

	// the tag argument is ignored; this class's tag is always used
	public static void Loge(String tag, String s) {
		Application.Loge(TAG, s);
	}

	// constructor
	private Thumbnailer() {

	}

	private static class ThumbnailerProduce {
		static Thumbnailer instance = new Thumbnailer();
	}

	public static Thumbnailer getInstance() {
		return ThumbnailerProduce.instance;
	}

	// start & stop
	public void start(Application dc) {
		this.isStopping = false;

		// A live worker is reused, so repeated calls never start a second thread.
		if (mThread == null || mThread.getState() == Thread.State.TERMINATED) {
			mThread = new Thread(this);
			mThread.start();
		}
	}

	public void stop() {
		this.isStopping = true;
		// The interrupted worker ends on its own, so a start right after this makes a new one.
		if (mThread != null)
			mThread.interrupt();
		mThread = null;
	}

	// clear job list
	public void clearJobs() {
		lock.lock();
		mItems.clear();
		lock.unlock();
	}

	// add new job
	public void addJob(AiproMedia m) {

		if (m.getPicture() != null)
			return;

		// Items whose bitmap-update flag is set in the local media database are skipped as well.
		boolean bMediaBitmapUpdate = LocalMediaDatabaseControl.getInstance().getMediaBitmapUpdate(m.getLocation());
		if (bMediaBitmapUpdate)
			return;
			
		lock.lock();
		mItems.add(m);
		// Signals while holding the lock, as Condition requires, so a worker blocked in await
		// wakes for this item.
		notEmpty.signal(); // Wake up the thread
		lock.unlock();
	}

	// main run loop
	public void run() {

		if (!this.isStopping)

			while (!this.isStopping) {

				// Wait for an item
				boolean isInterrupted = false;

				lock.lock();
				// Loops because await can return spuriously while the queue is still empty.
				while (mItems.size() == 0) {
					try {
						notEmpty.await();
					} catch (InterruptedException e) {
						Log.i("Aipro-Thumbnailer", "interruption probably requested by stop()");
						isInterrupted = true;
						break;
					}
				}
				if (isInterrupted) {
					// The lock must be released here, because the wait loop was left while still
					// holding it.
					lock.unlock();
					break;
				}

				AiproMedia media = mItems.poll();
				// Released before decoding, so addJob and clearJobs are not blocked while a
				// thumbnail is made.
				lock.unlock();

				Bitmap thumb = null;

				// Type 0 items get no thumbnail and no broadcast.
				if (media.getType() != 0) {
					if (media.getType() == 1) {

	                    thumb = null;
	                    File f = new File(media.getLocation());
	                    if (f.isFile()){
	                        // decodeFile returns null for a file it cannot decode, which falls
	                        // into the null branch below.
	                        thumb = BitmapFactory.decodeFile(f.getAbsolutePath());
	                    }
	                    
	                    if(thumb == null){
	                    	media.setPicture(null);
	                    	// Skips the broadcast, and the item keeps a null picture.
	                    	continue;
	                    } else {
	                    	// Scales to the fixed 135x81 size without filtering, whatever the
	                    	// source aspect ratio.
	                    	thumb = Bitmap.createScaledBitmap(thumb, PIC_WIDTH, PIC_HEIGHT, false);
	                    }
						
					} else {
						// Any other non-zero type gets a blank 135x81 bitmap instead of a decoded
						// image.
						thumb = Bitmap.createBitmap(PIC_WIDTH, PIC_HEIGHT, Bitmap.Config.ARGB_8888);
					}
				}

				if (thumb != null) {
					media.setPicture(thumb);
					UtilAssist.Util_SendBroadCast("thumbnail_completely");
				}

			}

		BaseApplication.Logd(TAG, "Thumbnailer stopped");

	}

}
