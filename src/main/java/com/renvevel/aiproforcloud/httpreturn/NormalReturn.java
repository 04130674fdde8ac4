/*
 * Holds a service reply's success flag and data string, offered through getters only.
 */
package com.renvevel.aiproforcloud.httpreturn;

/** The service's usual reply: {"success":..,"data":".."}. */
public class NormalReturn {
	private boolean success;
	private String data;

	public boolean isSuccess() {
		return success;
	}

	public String getData() {
		return data;
	}
}
