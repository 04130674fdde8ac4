package com.renvevel.aiproforremote.factory;

import android.content.IntentFilter;

/** Preset groups of broadcast actions that several receivers listen to. */
public class IntentFilterFactory {

	public static IntentFilter getIntentFilter(int id) {
		return getIntentFilter(id, new IntentFilter());
	}

	/** Adds the actions of preset id to filter and returns it. */
	public static IntentFilter getIntentFilter(int id, IntentFilter filter) {
		switch (id) {
		case 4:
			filter.addAction("aiproforcloud_remote_login");
			filter.addAction("aiproforcloud_remote_logout");
			filter.addAction("aiproforcloud_logout_timeout");
			break;
		case 5:
			filter.addAction("wifi_close_state");
			break;
		case 7:
			filter.addAction("localmedia_addnewmedia_NoUpload");
			break;
		}
		return filter;
	}
}
