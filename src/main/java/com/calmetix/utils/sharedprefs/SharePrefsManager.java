/*
 * Wraps the app's default SharedPreferences in a process-wide singleton. Typed save methods commit
 * one key each, and typed getters return a fixed default for a null or empty key instead of
 * reading. isFirstStart compares the installed version code against the one last stored and
 * updates it, so it both reads and changes state. The preferences handle lives in a static field
 * set by the first getInstance call, and every later call shares it.
 */
package com.calmetix.utils.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class SharePrefsManager {
	/**
	 * Static, so it is set once by the constructor and read by all instance methods.
	 */
	private static SharedPreferences mPref;
	private static SharePrefsManager sInstance;
	private Context context;

	private SharePrefsManager(Context context) {
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
		this.context = context;
	}

	public static SharePrefsManager getInstance(Context context) {
		// Not synchronized; the Context given on the first call is kept for the rest of the
		// process and later contexts are ignored.
		if (sInstance == null) {
			sInstance = new SharePrefsManager(context);
		}
		return sInstance;
	}

	public void saveString(String key, String data) {
		Editor editor = mPref.edit();
		editor.putString(key, data);
		// commit() writes synchronously on the calling thread before returning.
		editor.commit();
	}

	public void saveBoolean(String key, boolean data) {
		Editor editor = mPref.edit();
		editor.putBoolean(key, data);
		editor.commit();
	}

	public void saveInt(String key, int data) {
		Editor editor = mPref.edit();
		editor.putInt(key, data);
		editor.commit();
	}

	public void saveFolat(String key, float data) {
		Editor editor = mPref.edit();
		editor.putFloat(key, data);
		editor.commit();
	}

	public void saveLong(String key, long data) {
		Editor editor = mPref.edit();
		editor.putLong(key, data);
		editor.commit();
	}

	/**
	 * Stores the value with putLong, so it is read back with getLong.
	 */
	public void saveDouble(String key, long data) {
		Editor editor = mPref.edit();
		editor.putLong(key, data);
		editor.commit();
	}

	public String getString(String key) {
		// An empty key returns "" without touching the preferences.
		return ((key != null) && !TextUtils.isEmpty(key)) ? mPref.getString(key,
				"") : "";
	}

	public int getInt(String key) {
		return ((key != null) && !TextUtils.isEmpty(key)) ? mPref.getInt(key, 0)
				: 0;
	}

	public int getInt(String key, int defValue) {
		return ((key != null) && !TextUtils.isEmpty(key)) ? mPref.getInt(key,
				defValue) : defValue;
	}

	public float getFLoat(String key) {
		return ((key != null) && !TextUtils.isEmpty(key)) ? mPref.getFloat(key,
				0f) : 0f;
	}

	public float getFLoat(String key, float defValue) {
		return ((key != null) && !TextUtils.isEmpty(key)) ? mPref.getFloat(key,
				defValue) : defValue;
	}

	public long getLong(String key) {
		return ((key != null) && !TextUtils.isEmpty(key)) ? mPref
				.getLong(key, 0) : 0;
	}

	public boolean getBoolean(String key) {
		// TextUtils.isEmpty also covers null, so this matches the explicit null checks of the
		// other getters.
		return !TextUtils.isEmpty(key) ? mPref.getBoolean(key, false) : false;
	}

	/**
	 * Removes every key, including LAST_VERSION, so the next isFirstStart call returns true again.
	 */
	public void clean() {
		Editor editor = mPref.edit();
		editor.clear();
		editor.commit();
	}

	public boolean isFirstInstall() {
		return mPref.getBoolean(SharePrefsConstant.FIRST_INSTALL,true);
	}

	public boolean isFirstStart() {
		boolean isFirstStart=false;
		PackageInfo pInfo;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int currentVersion=pInfo.versionCode;
			int lastVersion=mPref.getInt(SharePrefsConstant.LAST_VERSION, 0);
			// Example: nothing stored reads 0 and the installed code is 5, so 5 is saved and true
			// returned; the next call reads 5, which is not less, and returns false.
			if(lastVersion<currentVersion){
				saveInt(SharePrefsConstant.LAST_VERSION, currentVersion);
				isFirstStart=true;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return isFirstStart;
	}
	public boolean isFinishInfo(){
		return mPref.getBoolean(SharePrefsConstant.FINISH_INFO,false);
	}
}
