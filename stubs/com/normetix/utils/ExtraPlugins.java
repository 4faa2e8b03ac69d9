/*
 * Stand-in for com.normetix.utils.ExtraPlugins of the SIP library com.normetix: finds the activities installed
 * to extend a screen of the library (InCallCard asks for those of "com.normetix.sipcall.action.HANDLE_CALL_PLUGIN").
 */
package com.normetix.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ExtraPlugins {

	/** One activity answering a plugin action. */
	public static class DynActivityPlugin {
		final String name;
		final String action;
		final ComponentName activity;

		DynActivityPlugin(String name, String action, ComponentName activity) {
			this.name = name;
			this.action = action;
			this.activity = activity;
		}
	}

	private ExtraPlugins() {
	}

	/** The activities that answer action, keyed by their flattened component name. */
	public static Map<String, DynActivityPlugin> getDynActivityPlugins(Context ctx, String action) {
		Map<String, DynActivityPlugin> plugins = new HashMap<String, DynActivityPlugin>();
		PackageManager pm = ctx.getPackageManager();
		List<ResolveInfo> found = pm.queryIntentActivities(new Intent(action), PackageManager.GET_META_DATA);
		for (ResolveInfo ri : found) {
			ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
			plugins.put(cn.flattenToString(), new DynActivityPlugin(String.valueOf(ri.loadLabel(pm)), action, cn));
		}
		return plugins;
	}
}
