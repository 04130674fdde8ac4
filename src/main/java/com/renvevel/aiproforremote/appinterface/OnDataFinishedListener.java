package com.renvevel.aiproforremote.appinterface;

/** Result of a background load: the data on success, or a failure. */
public interface OnDataFinishedListener {
	void onDataSuccessfully(Object obj);

	void onDataFailed();
}
