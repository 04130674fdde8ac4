package com.renvevel.aiproforcloud.networklibrary;

/** A linked device, known by its id. */
public class DeviceStatusInfo {
	public String strDevID;

	public DeviceStatusInfo(String strDevID) {
		this.strDevID = strDevID;
	}
}
