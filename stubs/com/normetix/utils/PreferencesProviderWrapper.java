/*
 * Stand-in for com.normetix.utils.PreferencesProviderWrapper of the SIP library com.normetix: the library's
 * settings, kept in the SharedPreferences file "normetix_prefs". Settings of the SIP stack have defaults (the
 * stand-in's stack has one: "use_video", read by InCallCard); other keys (the app's "has_already_setup",
 * "has_been_quit") are plain flags.
 */
package com.normetix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PreferencesProviderWrapper {

	public static final String PREFS_NAME = "normetix_prefs";

	/** The stack's settings and their default values. */
	private static final Map<String, Boolean> BOOLEAN_DEFAULTS = new HashMap<String, Boolean>();
	static {
		BOOLEAN_DEFAULTS.put("use_video", false);
	}

	private final SharedPreferences prefs;

	public PreferencesProviderWrapper(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The value of key, or its default when it was never set (false for a key without one). */
	public boolean getPreferenceBooleanValue(String key) {
		Boolean def = BOOLEAN_DEFAULTS.get(key);
		return prefs.getBoolean(key, def != null && def);
	}

	public boolean getPreferenceBooleanValue(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	/** Sets every setting of the stack back to its default. */
	public void resetAllDefaultValues() {
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, Boolean> e : BOOLEAN_DEFAULTS.entrySet()) {
			editor.putBoolean(e.getKey(), e.getValue());
		}
		editor.commit();
	}
}
