/*
 * Holds a title given at construction. initMember runs in onCreate, before any view exists. Each
 * time the view is built, the layout is inflated into mView and then findWidget, initWidget and
 * initOther run in that order. showFragment and hideFragment act only while the fragment is added.
 */
package com.renvevel.aiproforremote.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the fragments MainFragmentManager shows: a title, initMember on create, then the layout
 * of getLayoutViewId with findWidget, initWidget and initOther.
 */
public abstract class MainFragment extends Fragment {
	String mFragmentTitle;
	public View mView;

	public MainFragment(String title) {
		mFragmentTitle = title;
	}

	public String getmFragmentTitle() {
		return mFragmentTitle;
	}

	public boolean onBack() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs once for each fragment instance, before onCreateView, so it must not touch mView.
		initMember();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated before the hooks so they can look widgets up through mView. It is rebuilt
		// whenever the view is recreated.
		mView = inflater.inflate(getLayoutViewId(), container, false);
		findWidget();
		initWidget();
		initOther();
		return mView;
	}

	public abstract int getLayoutViewId();

	public void initMember() {
	}

	public void findWidget() {
	}

	public void initWidget() {
	}

	public void initOther() {
	}

	public void showFragment() {
		// Without this check, getParentFragmentManager would throw on a fragment that is not
		// attached.
		if (isAdded()) {
			getParentFragmentManager().beginTransaction().show(this).commit();
		}
	}

	public void hideFragment() {
		if (isAdded()) {
			getParentFragmentManager().beginTransaction().hide(this).commit();
		}
	}

	public void Logd(String msg) {
		BaseApplication.Logd(getClass().getSimpleName(), msg);
	}
}
