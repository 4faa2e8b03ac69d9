package com.calmetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmetix.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part of starting the program (./start.sh runs it; not one of the tests): with the backend
 * replacement in-process and every address setting on this machine, SplashActivity is launched as the launcher
 * intent does, and each screen the program moves to is shown in turn (its activity and visible texts) until the
 * program rests, i.e. starts no further screen for 20 seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void run() throws Exception {
		// This must come before anything loads HttpConfig.
		TestBackend.start();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs create, start, resume and makes the window visible, so its texts can be
		// read.
		Activity screen = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		while (screen != null) {
			show(screen);
			screen = next(screen);
		}
		System.out.println("-- the program rests");
	}

	/** The screen the given one starts within 20 s, built from its intent, or null. */
	private static Activity next(Activity from) throws Exception {
		// Each pass advances the main looper 100 ms and also sleeps 100 ms so background threads
		// can progress: 200 passes give 20 s of each.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent started = shadowOf(from).getNextStartedActivity();
			// Started intents without a component don't count, and waiting goes on.
			if (started != null && started.getComponent() != null) {
				Class<? extends Activity> type = Class.forName(started.getComponent().getClassName())
						.asSubclass(Activity.class);
				// The next screen is built from its own intent so it gets the extras; the former
				// one stays as it is.
				return Robolectric.buildActivity(type, started).setup().get();
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		texts(screen.getWindow().getDecorView());
	}

	private static void texts(View view) {
		// Views that are invisible or gone are skipped with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i));
			}
		}
	}
}
