package com.renvevel.aiproforremote.appinterface;

/** Clicks of the TopFunctionBar, answered by the screen that shows it. */
public interface TopFunctionBarInterface {
	void onClickBack();

	void onClickTextBtn();

	void onClickFunctionBtn();

	void onClickMore(boolean isMore);

	Object getClassInstance();
}
