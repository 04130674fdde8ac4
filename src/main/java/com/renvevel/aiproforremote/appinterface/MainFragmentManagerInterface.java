package com.renvevel.aiproforremote.appinterface;

/** Implemented by the screen that hosts a MainFragmentManager, to show the fragment's title. */
public interface MainFragmentManagerInterface {
	void setTitle(String title);
}
