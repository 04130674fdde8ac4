package com.renvevel.aiproforremote.manager;

import com.renvevel.aiproforremote.function.SharedPreferencesDealRemote;

/**
 * The stored cloud login: user name, password, login time and session length (both in seconds)
 * and session id, kept in the settings.
 */
public class UserInfoRecord {
	private static final UserInfoRecord instance = new UserInfoRecord();
	private String loginUserName, loginUserPassword, sessionId;
	private long loginTime, loginExpires;

	public static UserInfoRecord getInstance() {
		return instance;
	}

	private static SharedPreferencesDealRemote settings() {
		return SharedPreferencesDealRemote.getInstance();
	}

	public void init() {
		loginUserName = settings().getKeyValue("user_name", "");
		loginUserPassword = settings().getKeyValue("user_password", "");
		sessionId = settings().getKeyValue("session_id", "");
		loginTime = Long.parseLong(settings().getKeyValue("login_time", "0"));
		loginExpires = Long.parseLong(settings().getKeyValue("login_expires", "7200"));
	}

	public String getLoginUserName() {
		return loginUserName;
	}

	public String getLoginUserPassword() {
		return loginUserPassword;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
		settings().setKeyValue("login_time", String.valueOf(loginTime));
	}

	public long getLoginExpires() {
		return loginExpires;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
		settings().setKeyValue("session_id", sessionId);
	}

	/** Forgets the session and the password, so no automatic login follows. */
	public void toLogoutState() {
		setSessionId("");
		setLoginTime(0);
		loginUserPassword = "";
		settings().setKeyValue("user_password", "");
	}
}
