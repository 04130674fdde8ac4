/*
 * Keeps the open activities in order of creation and calls addFirstActivity when the list goes
 * from empty to one. It calls callActivityEmpty when a removal empties it. onCreate runs
 * initMember, then init. Both hooks and both callbacks are empty here, left for subclasses.
 */
package com.renvevel.aiproforremote.app;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

/**
 * Base of the application object: logging helpers, the start-up hooks and the list of open
 * activities (BaseActivity adds and removes itself).
 */
public class BaseApplication extends android.app.Application {
	static final String TAG = "Aipro";
	private final ArrayList<Activity> activityList = new ArrayList<Activity>();

	public static void Logd(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void Logd(String msg) {
		Log.d(TAG, msg);
	}

	public static void Loge(String tag, String msg) {
		Log.e(tag, msg);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initMember();
		init();
	}

	void initMember() {
	}

	void init() {
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
		// Size 1 right after an add means the list was empty. Adding the same activity twice
		// stores it twice.
		if (activityList.size() == 1) {
			addFirstActivity();
		}
	}

	public void removeActivity(Activity activity) {
		// Removing an activity not in the list changes nothing and does not call
		// callActivityEmpty.
		if (activityList.remove(activity) && activityList.isEmpty()) {
			callActivityEmpty();
		}
	}

	public Activity getLastActivity() {
		return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
	}

	public String getLastActivityName() {
		Activity activity = getLastActivity();
		// Gives "" rather than null when no activity is open.
		return activity == null ? "" : activity.getClass().getName();
	}

	public void addFirstActivity() {
	}

	public void callActivityEmpty() {
	}
}
