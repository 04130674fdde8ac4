package com.renvevel.aiproforremote.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of every screen: sets the layout from getContentViewId, then runs initMember, findWidget,
 * initWidget and initOther in that order, and keeps the application's list of open activities.
 */
public abstract class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((BaseApplication) getApplication()).addActivity(this);
		setContentView(getContentViewId());
		initMember();
		findWidget();
		initWidget();
		initOther();
	}

	@Override
	protected void onDestroy() {
		((BaseApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}

	protected abstract int getContentViewId();

	protected void initMember() {
	}

	protected void findWidget() {
	}

	protected void initWidget() {
	}

	protected void initOther() {
	}

	public void Logd(String msg) {
		BaseApplication.Logd(getClass().getSimpleName(), msg);
	}
}
