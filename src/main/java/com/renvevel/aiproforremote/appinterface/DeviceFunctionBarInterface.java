package com.renvevel.aiproforremote.appinterface;

/** Clicks of the DeviceFunctionBar under the live view. */
public interface DeviceFunctionBarInterface {
	void onClickPreview();

	void onClickPhotograph();

	void onClickDelete();

	void onClickFullScreen();

	void onClickSetting();

	void onClickChangeDevice();

	void onClickStop();

	void onClickPauseOrPlay();
}
