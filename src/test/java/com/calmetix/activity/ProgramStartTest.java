package com.calmetix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calmetix.MyApplication;
import com.calmetix.TestBackend;
import com.calmetix.task.LoginTask;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

/** The program started from its launcher screen, as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {

	@Before
	public void setUp() throws Exception {
		// This must run before anything loads HttpConfig, and it also resets the app to a fresh
		// install.
		TestBackend.start();
	}

	/** Launches SplashActivity and waits (up to 20 s) for the screen it hands on to. */
	static Intent launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
		// Lets 3 s of main-looper time pass at once; the loop below then polls real time for
		// background work, up to 20 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		for (int i = 0; i < 200; i++) {
			// getNextStartedActivity takes the intent off the queue, so each one is seen only
			// once.
			Intent next = shadowOf(splash.get()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
			// Idling after the sleep runs what background threads posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("the splash screen handed on to no screen");
	}

	@Test
	public void firstRunOffersLoginOrRegister() throws Exception {
		// start() has made a fresh install, so the splash screen hands on to the login-or-register
		// choice.
		assertEquals(OptionLoginActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void storedLoginReachesTheMainScreenWithItsTabs() throws Exception {
		String phone = TestBackend.newPhone();
		TestBackend.registerWithProfile(phone, "secret", "Ann");
		// a login as LoginActivity makes it: LoginTask keeps phone and password, the first start is over
		LoginTask login = new LoginTask(RuntimeEnvironment.getApplication(), null, null);
		login.execute(phone, "secret", "0");
		TestBackend.finish(login);
		MyApplication.mApp.sprefsManager.saveBoolean("first_install", false);

		Intent next = launch();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Building the screen from the splash screen's own intent carries over its extras.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Robolectric's TabHost keeps the tabs' specs; the first tab is the contacts screen
		ShadowTabHost tabs = shadowOf(main.getTabHost());
		// These tags must match the ones MainActivity gives its tabs.
		for (String tag : new String[] {"main_btn_contact", "main_btn_world", "main_btn_blog", "main_btn_nearby"}) {
			assertNotNull(tag, tabs.getSpecByTag(tag));
		}
		assertEquals(ContactsMainActivity.class.getName(),
				shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
	}
}
