package com.renvevel.aiproforremote.function;

import com.google.gson.Gson;

/** Reads a server reply into its object. */
public class GsonDeal {
	private static final Gson gson = new Gson();

	public static <T> T jsonObjectFromString(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}
}
