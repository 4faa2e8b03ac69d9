/*
 * Handles uncaught exceptions by logging the stack trace, showing a toast on a separate looper
 * thread, and then restarting the app through a delayed alarm that reopens SplashActivity before
 * exiting. The constructor records whichever default handler was installed before, and control
 * only goes back to it when handleException returns false. That happens only when the throwable is
 * null.
 */
package com.calmetix.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.activity.SplashActivity;
import com.calmetix.utils.LogController;
import com.calmetix.utils.ToastUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CatchExcep";

	MyApplication application;

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	
	public MyCrashHandler(MyApplication application) {
		// Captured when the object is built, so it holds the handler that was in place before this
		// one is installed.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.application = application;
		
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Only a null throwable delegates. If it is null and there is no previous handler, the
		// code still falls into the restart branch.
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// Holds the crashing thread for two seconds so the toast thread started in
				// handleException has time to appear before the process exits.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				LogController.d(TAG, "error : " + e);
			}
			Intent intent = new Intent(application.getApplicationContext(), SplashActivity.class);
			PendingIntent restartIntent = PendingIntent.getActivity(
					application.getApplicationContext(), 0, intent,
					Intent.FLAG_ACTIVITY_NEW_TASK);
			AlarmManager mgr = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
			// Uses the RTC wall clock, 1000 ms after now. RTC does not wake a sleeping device, so
			// the restart can be delayed until the device is awake.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
					restartIntent); // 1秒钟后重启应用
			application.exitApp();
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		
		Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        String error = writer.toString();
        LogController.print("Exception", error);
		// A Toast needs a Looper on its thread, so this thread prepares one and then loops.
		// Looper.loop blocks, so the thread keeps running until the process exits.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				ToastUtil.getToast(application.getApplicationContext(), R.string.toast_my_program_exception).show();
				Looper.loop();
			}
		}.start();
		
		return true;
	}
}
