/*
 * Reuses a single Toast while calls pass the same Context and changes only its text and duration,
 * and makes a new Toast when the Context changes. Both getToast overloads share the static toast
 * and mContext, and cancelToast hides the current toast. Callers still need to call show() on the
 * Toast that is returned.
 */
package com.calmetix.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil{
	private static Toast toast = null;
	
	private static Context mContext = null;
	
	public static Toast getToast(Context context, int rId) {
		// The contexts are compared by reference: two calls from the same Activity reuse the
		// toast, and a call from another Activity replaces it.
		if(mContext == context) {
			toast.setText(rId);
			toast.setDuration(Toast.LENGTH_SHORT);
			return toast;
		}
		mContext = context;
		toast = Toast.makeText(mContext, rId, Toast.LENGTH_SHORT);
		return toast;
	}
	
	public static Toast getToast(Context context, String content) {
		if(mContext == context) {
			toast.setText(content);
			toast.setDuration(Toast.LENGTH_SHORT);
			return toast;
		}
		mContext = context;
		toast = Toast.makeText(mContext, content, Toast.LENGTH_SHORT);
		return toast;
	}
	
	public static void cancelToast() {
		if(toast != null) {
			toast.cancel();
		}
	}
}
