package com.calmetix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.TestBackend;
import com.calmetix.activity.CallLogActivity;
import com.calmetix.activity.ChatActivity;
import com.calmetix.activity.LoginActivity;
import com.calmetix.activity.MainActivity;
import com.calmetix.activity.SettingActivity;
import com.calmetix.db.FriendOperate;
import com.calmetix.entity.Friend;
import com.calmetix.utils.SipAccountManager;
import com.normetix.api.SipManager;
import com.normetix.api.SipProfile;
import com.normetix.service.IMeService;
import com.normetix.ui.incall.InCallActivity;
import com.normetix.utils.PreferencesProviderWrapper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** CALL-1 … CALL-4: the SIP account and service, calls from a chat and from the call log, the in-call screen. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

	private Application app;
	/**
	 * Set only by tests that run the SIP service. tearDown destroys it, and a test that destroys
	 * it itself sets it to null so it is not destroyed twice.
	 */
	private ServiceController<IMeService> sip;

	@Before
	public void setUp() throws Exception {
		// Every test registers its users on the backend, so the backend must be running before
		// anything else.
		TestBackend.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		if (sip != null) {
			sip.destroy();
		}
	}

	/** The SIP library's service as its host runs it: created, its binder handed to every bind of its action. */
	static ServiceController<IMeService> startSipService(Application app) {
		// Binds are matched against this intent, so its action and package must be the ones the
		// app's own binds use.
		Intent intent = new Intent(SipManager.INTENT_SIP_SERVICE).setPackage(app.getPackageName());
		ServiceController<IMeService> service = Robolectric.buildService(IMeService.class, intent).create();
		// Without this, bindService under Robolectric hands out no binder. With it, every matching
		// bind receives the binder of this one service instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, IMeService.class), service.get().onBind(intent));
		// Runs what create() posted to the main looper before the caller goes on.
		idle();
		return service;
	}

	static void idle() {
		// Robolectric's main looper runs posted work only when told to. This runs everything due
		// now, but nothing scheduled for later.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Rows of the SIP call log: "number type", newest first. */
	private String callLog() {
		StringBuilder sb = new StringBuilder();
		// Sorted by date, then by _id, so two rows with the same date still come out newest first
		// and in a fixed order.
		Cursor c = app.getContentResolver().query(SipManager.CALLLOG_URI, new String[] { CallLog.Calls.NUMBER,
				CallLog.Calls.TYPE }, null, null, CallLog.Calls.DATE + " DESC, _id DESC");
		while (c.moveToNext()) {
			// Two rows give "sip:b@h 2;sip:a@h 3". No rows give "".
			sb.append(sb.length() == 0 ? "" : ";").append(c.getString(0)).append(' ').append(c.getInt(1));
		}
		c.close();
		return sb.toString();
	}

	/**
	 * The in-call screen the SIP service has just opened, shown as the system would: before the looper runs on,
	 * so that it hears the call ringing.
	 */
	private InCallActivity inCallScreen() {
		// Taken from the application because the SIP service, not an activity, starts the screen.
		// A null here means no call reached the UI.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull("no in-call screen", next);
		assertEquals(InCallActivity.class.getName(), next.getComponent().getClassName());
		InCallActivity screen = Robolectric.buildActivity(InCallActivity.class, next).setup().get();
		idle();
		return screen;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Clicks the right button of an ActionBar (its text or its image, whichever it shows). */
	static void clickRight(Activity a, int actionBarId) {
		View bar = a.findViewById(actionBarId);
		// The view is chosen by which one has a click listener, not by which one is visible.
		View text = bar.findViewById(R.id.actionbar_right_text);
		(text.hasOnClickListeners() ? text : bar.findViewById(R.id.actionbar_right_btn)).performClick();
	}

	private void friend(String userid, String nickname) {
		Friend f = new Friend();
		f.setUserid(userid);
		f.setNickname(nickname);
		f.setHeadpic("");
		new FriendOperate().insert(app, f, true);
	}

	@Test
	public void sipAccountAndServiceLiveFromLoginToLogout() throws Exception {
		String phone = TestBackend.newPhone();
		// a nickname of its own: the profile's e-mail address is made from it and must be free
		String ann = TestBackend.registerWithProfile(phone, "secret", "Ann" + phone.substring(5));

		// log in: the SIP account of the user is saved
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// the country code (China, +86, by default) is chosen apart from the number
		((TextView) login.findViewById(R.id.login_et_account)).setText(phone.substring(2));
		((TextView) login.findViewById(R.id.login_et_password)).setText("secret");
		login.findViewById(R.id.login_btn_submit).performClick();
		Intent main = null;
		// Login goes to the backend off the main thread. This polls up to 100 times at 100 ms,
		// about 10 s, and runs the looper each time so the result reaches the screen.
		for (int i = 0; i < 100 && main == null; i++) {
			Thread.sleep(100);
			idle();
			main = shadowOf(login).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		Cursor account = app.getContentResolver().query(SipProfile.ACCOUNT_URI,
				new String[] { SipProfile.FIELD_ID, SipProfile.FIELD_ACC_ID, SipProfile.FIELD_ACTIVE }, null, null, null);
		assertTrue(account.moveToFirst());
		assertEquals(SipAccountManager.ACCOUNT_ID, account.getInt(0));
		assertEquals("sip:" + ann + "@127.0.0.1:5060", account.getString(1));
		assertEquals(1, account.getInt(2));
		account.close();

		// the main screen starts the SIP service (with its activity) and sets the library up once
		Robolectric.buildActivity(MainActivity.class, main).setup();
		PreferencesProviderWrapper sipPrefs = new PreferencesProviderWrapper(app);
		// The flag is set outside the main looper, so this only sleeps and never idles: up to 50 ×
		// 100 ms, about 5 s.
		for (int i = 0; i < 50 && !sipPrefs.getPreferenceBooleanValue("has_already_setup"); i++) {
			Thread.sleep(100);
		}
		assertTrue(sipPrefs.getPreferenceBooleanValue("has_already_setup"));
		assertFalse(sipPrefs.getPreferenceBooleanValue("has_been_quit"));
		// Only the start intent is checked here. Robolectric does not create the service from it,
		// which is why startSipService does that next.
		assertTrue("SIP service not started", shadowOf(app).getAllStartedServices().stream().anyMatch(
				s -> SipManager.INTENT_SIP_SERVICE.equals(s.getAction())
						&& new ComponentName(app, MainActivity.class).equals(s.getParcelableExtra("outgoing_activity"))));
		sip = startSipService(app);
		assertEquals("registered", status());

		// a call leaves a row in the call log
		sip.get().incomingCall("10999", SipAccountManager.ACCOUNT_ID);
		inCallScreen().findViewById(com.normetix.R.id.in_call_btn_decline).performClick();
		idle();
		// A declined incoming call is logged with type 3, CallLog.Calls.MISSED_TYPE.
		assertEquals("sip:10999@127.0.0.1:5060 3", callLog());

		// log out: the account is unregistered, the service stopped, the call log deleted
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_btn_exit).performClick();
		// Logout goes on only after the dialog's confirm button is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_btn_confirm).performClick();
		idle();
		assertTrue(sipPrefs.getPreferenceBooleanValue("has_been_quit"));
		assertEquals("not registered", status());
		Intent stopped;
		// Other services may have been stopped as well. They are skipped until the SIP one turns
		// up, or until the queue runs out and gives null.
		do {
			stopped = shadowOf(app).getNextStoppedService();
		} while (stopped != null && !SipManager.INTENT_SIP_SERVICE.equals(stopped.getAction()));
		assertNotNull("SIP service not stopped", stopped);
		assertEquals("", callLog());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}

	/** Registration state of the first SIP account, as the app's screens read it. */
	private String status() {
		Cursor c = app.getContentResolver().query(SipProfile.ACCOUNT_STATUS_URI, null, null, null, null);
		// The account's status row is still there after logout; only its state has changed.
		assertTrue(c.moveToFirst());
		boolean ok = new com.normetix.api.SipProfileState(c).isValidForCall();
		c.close();
		return ok ? "registered" : "not registered";
	}

	@Test
	public void voiceCallFromAChatIsShownOnTheInCallScreenAndLogged() throws Exception {
		String ann = TestBackend.register(TestBackend.newPhone(), "pw");
		String bob = TestBackend.register(TestBackend.newPhone(), "pw");
		// Set directly instead of logging in, because the SIP account and the chat session id are
		// both built from this user id.
		MyApplication.mUser.setUserid(ann);
		new SipAccountManager().saveAccount(app, ann);
		friend(bob, "Bob");
		sip = startSipService(app);

		Intent open = new Intent(app, ChatActivity.class).putExtra("other_side_id", bob)
				.putExtra("other_side_name", "Bob").putExtra("session_id", ann + bob);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		idle();
		chat.findViewById(R.id.chat_bottom_iv_extend).performClick();
		chat.findViewById(R.id.chat_extend_call).performClick();

		InCallActivity call = inCallScreen();
		assertEquals(app.getString(com.normetix.R.string.call_state_early), text(call, com.normetix.R.id.in_call_tv_status));
		assertEquals("Bob", text(call, com.normetix.R.id.in_call_tv_nickname)); // from the app's friend provider
		assertTrue(shown(call, com.normetix.R.id.in_call_btn_couple));
		call.findViewById(com.normetix.R.id.in_call_btn_couple).performClick();
		idle();
		assertEquals(app.getString(com.normetix.R.string.call_state_disconnected),
				text(call, com.normetix.R.id.in_call_tv_status));
		// The screen finishes a moment after the call ends. One second of looper time lets that
		// delayed finish run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(call.isFinishing());
		// 2 is CallLog.Calls.OUTGOING_TYPE.
		assertEquals("sip:" + bob + "@127.0.0.1:5060 2", callLog());

		// an incoming call is answered, talked and hung up; the next one is declined
		sip.get().incomingCall(bob, SipAccountManager.ACCOUNT_ID);
		call = inCallScreen();
		assertTrue(shown(call, com.normetix.R.id.in_call_ll_answer));
		assertFalse(shown(call, com.normetix.R.id.in_call_btn_couple));
		call.findViewById(com.normetix.R.id.in_call_btn_connect).performClick();
		idle();
		assertTrue(shown(call, com.normetix.R.id.in_call_chm_time));
		assertFalse(shown(call, com.normetix.R.id.in_call_tv_status));
		call.findViewById(com.normetix.R.id.in_call_btn_couple).performClick();
		idle();
		sip.get().incomingCall(bob, SipAccountManager.ACCOUNT_ID);
		inCallScreen().findViewById(com.normetix.R.id.in_call_btn_decline).performClick();
		idle();
		String bobUri = "sip:" + bob + "@127.0.0.1:5060";
		// Newest first: the declined call (3, missed), then the answered one (1, incoming), then
		// the first, outgoing call (2).
		assertEquals(bobUri + " 3;" + bobUri + " 1;" + bobUri + " 2", callLog());

		// with the SIP service gone the account is not registered: a toast, no call
		sip.destroy();
		sip = null;
		idle();
		chat.findViewById(R.id.chat_extend_call).performClick();
		idle();
		assertEquals(app.getString(R.string.toast_bad_network), ShadowToast.getTextOfLatestToast());
		// No in-call screen was started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void callLogListsCallsCallsBackAndIsCleared() throws Exception {
		String ann = TestBackend.register(TestBackend.newPhone(), "pw");
		String bob = TestBackend.register(TestBackend.newPhone(), "pw");
		MyApplication.mUser.setUserid(ann);
		new SipAccountManager().saveAccount(app, ann);
		friend(bob, "Bob");
		sip = startSipService(app);
		sip.get().incomingCall(bob, SipAccountManager.ACCOUNT_ID);
		inCallScreen().findViewById(com.normetix.R.id.in_call_btn_decline).performClick();
		idle();

		CallLogActivity log = Robolectric.buildActivity(CallLogActivity.class).setup().get();
		idle();
		ListView list = log.findViewById(R.id.calllog_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		TextView name = row.findViewById(R.id.calllog_tv_nickname);
		assertEquals("Bob", name.getText().toString());
		// The declined, missed call has its name drawn in red.
		assertEquals(Color.RED, name.getCurrentTextColor());

		// call back from the row
		row.findViewById(R.id.calllog_ibt_call).performClick();
		InCallActivity call = inCallScreen();
		call.findViewById(com.normetix.R.id.in_call_btn_couple).performClick();
		idle();
		// The open list picks up the new call on its own, without the activity being rebuilt.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("sip:" + bob + "@127.0.0.1:5060 2;sip:" + bob + "@127.0.0.1:5060 3", callLog());

		// clear: cancelling keeps the log, confirming empties it
		clickRight(log, R.id.calllog_actionbar);
		// Cancelling must leave both the list and the log untouched.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_btn_cancel).performClick();
		idle();
		assertEquals(2, list.getAdapter().getCount());
		clickRight(log, R.id.calllog_actionbar);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_btn_confirm).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("", callLog());
	}
}
