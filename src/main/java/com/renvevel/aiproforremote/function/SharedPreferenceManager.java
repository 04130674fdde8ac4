/*
 * Stores the default device number as a string under one key in the shared settings and reads it
 * back as an int.
 */
package com.renvevel.aiproforremote.function;

/** Keeps the number of the device played by default across starts. */
public class SharedPreferenceManager {
	private static final String KEY_DEFAULT_PLAY_PRODUCT = "default_play_product_number";
	private static final SharedPreferenceManager instance = new SharedPreferenceManager();

	public static SharedPreferenceManager getInstance() {
		return instance;
	}

	public int getDefaultPlayProductNumber() {
		// Gives -1 when nothing was recorded. A stored value that is not a number throws
		// NumberFormatException.
		return Integer.parseInt(SharedPreferencesDealRemote.getInstance().getKeyValue(KEY_DEFAULT_PLAY_PRODUCT, "-1"));
	}

	public void recordDefaultPlayProductNumber(int number) {
		SharedPreferencesDealRemote.getInstance().setKeyValue(KEY_DEFAULT_PLAY_PRODUCT, String.valueOf(number));
	}
}
