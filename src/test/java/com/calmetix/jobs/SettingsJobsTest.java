package com.calmetix.jobs;

import static com.calmetix.jobs.CallJobsTest.clickRight;
import static com.calmetix.jobs.CallJobsTest.idle;
import static com.calmetix.jobs.CallJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.TestBackend;
import com.calmetix.activity.AboutActivity;
import com.calmetix.activity.AppStatusActivity;
import com.calmetix.activity.SettingActivity;
import com.calmetix.activity.ShieldActivity;
import com.calmetix.activity.UpdatePwdActivity;
import com.calmetix.activity.UsingActivity;
import com.calmetix.activity.WorldMainActivity;
import com.calmetix.net.HttpConfig;
import com.calmetix.utils.SipAccountManager;
import com.calmetix.xmpp.XmppManagerImpl;
import com.normetix.api.SipProfile;
import com.normetix.service.IMeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SET-1 … SET-4 (CALL-5 = SET-3): settings menu, about and update, the hidden status screen, its user list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	private Application app;
	private ServiceController<IMeService> sip;
	private boolean chat;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		if (sip != null) {
			sip.destroy();
		}
		if (chat) {
			TestBackend.stopChat();
		}
	}

	/**
	 * Returns null when nothing was started. Each call consumes one started intent, so successive
	 * clicks are checked in order.
	 */
	private static String startedClass(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** A touch on the middle of the settings title bar. */
	private static void tapTitle(Activity setting) {
		View bar = setting.findViewById(R.id.setting_actionbar);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Down and up share one timestamp and the bar's centre, so together they form a single
			// tap.
			bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
		}
	}

	/** Waits (polling the looper) until the view's text is want, up to 8 s. */
	private static void awaitText(Activity a, int id, String want) throws InterruptedException {
		// 80 rounds of 100 ms give the 8 s limit.
		for (int i = 0; i < 80 && !want.equals(text(a, id)); i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(want, text(a, id));
	}

	@Test
	public void settingsMenuLeadsToItsScreens() throws Exception {
		WorldMainActivity me = Robolectric.buildActivity(WorldMainActivity.class).setup().get();
		me.findViewById(R.id.me_rl_setting).performClick();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(me).getNextStartedActivity()).setup().get();

		setting.findViewById(R.id.setting_rl_shield).performClick();
		Intent shield = shadowOf(setting).getNextStartedActivity();
		assertEquals(ShieldActivity.class.getName(), shield.getComponent().getClassName());
		// The default 0 means a missing extra fails; shield is 1 and block is 2.
		assertEquals(1, shield.getIntExtra("shield_type", 0));
		setting.findViewById(R.id.setting_rl_block).performClick();
		assertEquals(2, shadowOf(setting).getNextStartedActivity().getIntExtra("shield_type", 0));
		setting.findViewById(R.id.setting_rl_pwd).performClick();
		assertEquals(UpdatePwdActivity.class.getName(), startedClass(setting));
		setting.findViewById(R.id.setting_rl_about).performClick();
		assertEquals(AboutActivity.class.getName(), startedClass(setting));

		// the status screen opens on five quick taps on the title bar; four, a pause, then four more do not
		for (int i = 0; i < 4; i++) {
			tapTitle(setting);
		}
		// The pause must end the first run of taps: four taps, 850 ms, then four more make eight
		// taps in all, yet no five quick ones in a row, so nothing may start.
		Thread.sleep(850);
		for (int i = 0; i < 4; i++) {
			tapTitle(setting);
		}
		assertNull(startedClass(setting));
		// This is the fifth quick tap since the pause, and that alone opens the status screen.
		tapTitle(setting);
		assertEquals(AppStatusActivity.class.getName(), startedClass(setting));
	}

	@Test
	public void aboutShowsTheVersionAndDownloadsAnUpdate() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0", text(about, R.id.setting_tv_version));

		// the server's version (1) is the installed one
		about.findViewById(R.id.about_rl_ver).performClick();
		for (int i = 0; i < 80 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(app.getString(R.string.toast_about_ver_new), ShadowToast.getTextOfLatestToast());

		// an older installation is offered the update: declining downloads nothing, accepting enqueues it
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		DownloadManager dm = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
		for (int button : new int[] { R.id.dialog_custom_btn_cancel, R.id.dialog_custom_btn_confirm }) {
			about.findViewById(R.id.about_rl_ver).performClick();
			Dialog offered = ShadowDialog.getLatestDialog();
			// The version check answers asynchronously, so this polls until the latest dialog is
			// the one carrying the confirm button.
			for (int i = 0; i < 80 && offered.findViewById(R.id.dialog_custom_btn_confirm) == null; i++) {
				Thread.sleep(100);
				idle();
				offered = ShadowDialog.getLatestDialog();
			}
			assertTrue(offered.isShowing());
			assertEquals(app.getString(R.string.dialog_version_tip_msg),
					((TextView) offered.findViewById(R.id.dialog_custom_tv_message)).getText().toString());
			offered.findViewById(button).performClick();
			idle();
			assertFalse(offered.isShowing());
			// Without the reset, the next round's getLatestDialog could return this dismissed
			// dialog.
			ShadowDialog.reset();
		}
		// Exactly one request is expected: cancel enqueues nothing and only confirm adds one.
		assertEquals(1, shadowOf(dm).getRequestCount());
		// The receiver matches completions against the id saved under "download_id", so the test
		// reads the same key.
		long id = MyApplication.mApp.sprefsManager.getLong("download_id");
		DownloadManager.Request request = shadowOf(dm).getRequest(id);
		assertEquals(HttpConfig.FILE_URL, shadowOf(request).getUri().toString());

		// another download finishing is ignored; this one, once complete, goes to the package installer
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID,
				id + 100));
		idle();
		// An id 100 past ours never matches the saved one, so nothing is started.
		assertNull(shadowOf(app).getNextStartedActivity());
		// The request is marked successful before its broadcast, so the receiver finds a completed
		// download.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(dm.getUriForDownloadedFile(id), install.getData());
	}

	@Test
	public void statusScreenShowsChatAndSipStateReRegistersAndListsUsers() throws Exception {
		// The nanoTime suffix (0 to 99999) keeps the name distinct between runs, so the list check
		// below can find this user.
		String annName = "Ann" + System.nanoTime() % 100000;
		String ann = TestBackend.registerWithProfile(TestBackend.newPhone(), "pw", annName);
		MyApplication.mUser.setUserid(ann);
		// no SIP account yet: offline
		ActivityController<AppStatusActivity> before = Robolectric.buildActivity(AppStatusActivity.class).setup();
		awaitText(before.get(), R.id.tv_sip_status_value, app.getString(R.string.offline));
		// Destroying this first screen ends its status timer before the SIP account exists.
		before.destroy();
		new SipAccountManager().saveAccount(app, ann);
		// Kept in a field so tearDown destroys the service even if an assertion fails.
		sip = CallJobsTest.startSipService(app);
		// Set before startChat, so tearDown still stops the chat if startChat throws.
		chat = true;
		TestBackend.startChat();

		ActivityController<AppStatusActivity> screen = Robolectric.buildActivity(AppStatusActivity.class).setup();
		AppStatusActivity status = screen.get();
		awaitText(status, R.id.tv_sip_status_value, app.getString(R.string.online));
		assertEquals(View.GONE, status.findViewById(R.id.ib_sip_regist).getVisibility());
		awaitText(status, R.id.tv_xmpp_login_status_value, app.getString(R.string.status_xmpp_logined) + ann);
		assertEquals(app.getString(R.string.status_connected), text(status, R.id.tv_xmpp_status_value));
		assertEquals(app.getString(R.string.status_connected), text(status, R.id.tv_network_status_value));

		// the chat connection reports a reconnection under way
		XmppManagerImpl.getInstance(app).reconnectingIn(5);
		idle();
		assertEquals(View.VISIBLE, status.findViewById(R.id.ll_status_reconnect).getVisibility());
		// The 5 passed to reconnectingIn is shown as it was given.
		assertEquals("5", text(status, R.id.tv_xmpp_reconnect_status_value));

		// the SIP account is switched off in the library: offline, and "register again" brings it back
		ContentValues off = new ContentValues();
		off.put(SipProfile.FIELD_ACTIVE, false);
		// Clearing the active flag through the content resolver is what moves the status to
		// offline and shows the register button.
		app.getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE,
				SipAccountManager.ACCOUNT_ID), off, null, null);
		awaitText(status, R.id.tv_sip_status_value, app.getString(R.string.offline));
		assertEquals(View.VISIBLE, status.findViewById(R.id.ib_sip_regist).getVisibility());
		status.findViewById(R.id.ib_sip_regist).performClick();
		awaitText(status, R.id.tv_sip_status_value, app.getString(R.string.online));

		// the right button lists the users of the app
		clickRight(status, R.id.app_status_actionbar);
		UsingActivity using = Robolectric.buildActivity(UsingActivity.class,
				shadowOf(status).getNextStartedActivity()).setup().get();
		ListView users = using.findViewById(R.id.activity_using_lv_users);
		// The adapter is set only once the user list has loaded, up to 8 s.
		for (int i = 0; i < 80 && users.getAdapter() == null; i++) {
			Thread.sleep(100);
			idle();
		}
		boolean found = false;
		for (int i = 0; i < users.getAdapter().getCount(); i++) {
			// A null convertView builds a fresh row for every position.
			View row = users.getAdapter().getView(i, null, users);
			found |= annName.equals(((TextView) row.findViewById(R.id.friend_tv_nickname)).getText().toString());
		}
		assertTrue(annName + " not among the users", found);
		screen.destroy(); // ends its status timer, which reads the SIP account that the next test no longer has
	}
}
