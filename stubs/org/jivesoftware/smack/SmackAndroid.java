/*
 * Stand-in for org.jivesoftware.smack.SmackAndroid (Smack's Android set-up, not in the smack 4.0.7 jars used
 * here): init(Context) is the only member the app calls. Smack 4.0.7's Java stack needs no other Android set-up
 * on this host; as on Android, where there is no Swing, its debug output goes to a text log (the console here).
 */
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

	private static SmackAndroid instance;

	private SmackAndroid() {
	}

	public static synchronized SmackAndroid init(Context ctx) {
		if (instance == null) {
			System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
			instance = new SmackAndroid();
		}
		return instance;
	}
}
