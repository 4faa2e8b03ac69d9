package com.calmetix.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open activities that MyApplication keeps: the newest is on top.
 */
public class ActivityManagerUtils {

	private static ActivityManagerUtils mInstance;

	/**
	 * Index 0 is the oldest activity. Stack.get(i) counts from the bottom.
	 */
	private final Stack<Activity> mActivityStack = new Stack<Activity>();

	private ActivityManagerUtils() {
	}

	public static synchronized ActivityManagerUtils getInstance() {
		if (mInstance == null) {
			mInstance = new ActivityManagerUtils();
		}
		return mInstance;
	}

	public void addActivity(Activity activity) {
		mActivityStack.push(activity);
	}

	public void removeActivity(Activity activity) {
		// Only the first equal entry is removed.
		mActivityStack.remove(activity);
	}

	/**
	 * Finishes every activity on the stack and empties it.
	 */
	public void removeAllActivity() {
		while (!mActivityStack.isEmpty()) {
			// The activity is popped before finish(), so the loop always empties the stack. An
			// activity already finishing is only dropped.
			Activity activity = mActivityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public int getAcitivityCount() {
		return mActivityStack.size();
	}

	/**
	 * The newest activity, or null when none is kept.
	 */
	public Activity getTopActivity() {
		return mActivityStack.isEmpty() ? null : mActivityStack.peek();
	}

	/**
	 * The activity below the top one, or null when there is none.
	 */
	public Activity getPrevActivity() {
		int size = mActivityStack.size();
		// With [A, B, C] the size is 3, so this returns B at index 1.
		return size < 2 ? null : mActivityStack.get(size - 2);
	}
}
