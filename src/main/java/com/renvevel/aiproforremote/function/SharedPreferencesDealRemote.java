/*
 * Wraps the private preferences file aiproforremote with string and boolean getters and setters.
 * Writes use apply, so they are saved in the background.
 */
package com.renvevel.aiproforremote.function;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in one preferences file. */
public class SharedPreferencesDealRemote {
	public static final String PREFS_NAME = "aiproforremote";
	private static SharedPreferencesDealRemote instance;
	private final SharedPreferences sp;

	private SharedPreferencesDealRemote(Context context) {
		sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferencesDealRemote getInstance(Context context) {
		// Makes a new wrapper on every call and replaces the shared one. It must run before the
		// no-argument getInstance.
		instance = new SharedPreferencesDealRemote(context);
		return instance;
	}

	public static SharedPreferencesDealRemote getInstance() {
		// Returns null until getInstance(Context) has run once.
		return instance;
	}

	public String getKeyValue(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public boolean getKeyValue(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setKeyValue(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public void setKeyValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}
}
