/*
 * Stand-in for com.normetix.utils.Log of the SIP library com.normetix: its logger, writing to android.util.Log.
 */
package com.normetix.utils;

public final class Log {

	private Log() {
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
