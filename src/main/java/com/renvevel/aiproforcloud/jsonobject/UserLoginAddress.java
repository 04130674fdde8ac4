package com.renvevel.aiproforcloud.jsonobject;

/** Where the user logs in from: ret 1 when known. */
public class UserLoginAddress {
	private int ret;
	private String country, province, city;

	public int getRet() {
		return ret;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
