package com.calmetix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.TestBackend;
import com.calmetix.activity.AccountConflictActivity;
import com.calmetix.activity.BatchContactsActivity;
import com.calmetix.activity.ClipActivity;
import com.calmetix.activity.CountryActivity;
import com.calmetix.activity.LoginActivity;
import com.calmetix.activity.MainActivity;
import com.calmetix.activity.OptionLoginActivity;
import com.calmetix.activity.RegInfoActivity;
import com.calmetix.activity.RegisterActivity;
import com.calmetix.activity.SettingActivity;
import com.calmetix.activity.SplashActivity;
import com.calmetix.activity.UpdatePwdActivity;
import com.calmetix.activity.VerifyActivity;
import com.calmetix.activity.WorldMainActivity;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.db.FriendOperate;
import com.calmetix.service.IMService;
import com.calmetix.task.ForgetPasswordTask;
import com.calmetix.task.LoginTask;
import com.calmetix.task.UpdatePwdTask;
import com.calmetix.utils.SipAccountManager;
import com.normetix.api.SipProfile;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The account jobs (ACC-1 to ACC-12) run through the screens against the backend replacement and prosody. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		// Started before each test; every test registers its own new number, so earlier accounts
		// do not get in the way.
		TestBackend.start();
		context = RuntimeEnvironment.getApplication();
		// SIM country cn: the login screen then opens with China, as ACC-2 checks.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("cn");
	}

	@After
	public void tearDown() {
		// offlineLogin is static and set by the offline start in ACC-1; reset so it does not carry
		// into the next test.
		MyApplication.offlineLogin = false;
	}

	// ---- helpers: the user's hands and eyes ----------------------------------------------------

	private static void idle() {
		// Runs the main-thread tasks already due; delayed ones stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (background requests run on real threads). */
	private static void await(String what, BooleanSupplier done) throws Exception {
		// At most 200 rounds of 50 ms, about 10 s, before the test fails with the given text.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue(what, i < 200);
			Thread.sleep(50);
			idle();
		}
	}

	/** The next screen the activity starts, waiting for its background request if need be. */
	private static Intent next(Activity from) throws Exception {
		// One-element array so the lambda can hand out the intent it found.
		Intent[] next = new Intent[1];
		await("a screen started by " + from.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Checks the intent targets the expected screen before building it.
	 */
	private static <T extends Activity> T open(Class<T> cls, Intent intent, Class<?> expected) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		idle();
	}

	private static void clickLeft(Activity a, int actionBarId) {
		assertTrue(a.findViewById(actionBarId).findViewById(R.id.actionbar_left_btn).performClick());
		idle();
	}

	/** The action bar's right button, which is a text or an image. */
	private static void clickRight(Activity a, int actionBarId) {
		View bar = a.findViewById(actionBarId);
		View text = bar.findViewById(R.id.actionbar_right_text);
		assertTrue((text.getVisibility() == View.VISIBLE ? text : bar.findViewById(R.id.actionbar_right_btn)).performClick());
		idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String string(int id) {
		return context.getString(id);
	}

	/** Waits for a toast with the given text (the app reuses one Toast object). */
	private void awaitToast(int id) throws Exception {
		await("toast " + string(id), () -> string(id).equals(ShadowToast.getTextOfLatestToast()));
		// Reset so the next wait for the same text needs a new toast.
		ShadowToast.reset();
	}

	private void networkOff() {
		// No active network: the app sees itself offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Launches the app from its launcher screen and returns the screen the splash hands on to. */
	private static Intent launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashActivity splash = open(SplashActivity.class, launcher);
		// The splash moves on after a delay; 3 s of looper time lets it start the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(splash);
	}

	/** A login as LoginActivity leaves it for the next start: LoginTask keeps phone and password, the first start is over. */
	private static void logIn(String phone, String password) throws Exception {
		// Any outcome but a fail counts as logged in.
		assertFalse(backendLogin(phone, password).startsWith("fail"));
		MyApplication.mApp.sprefsManager.saveBoolean("first_install", false);
	}

	// ---- ACC-1 ---------------------------------------------------------------------------------

	@Test
	public void acc1StartRoutesByTheStoredLoginAndTheNetwork() throws Exception {
		// Nothing stored yet: the first start goes to the choice of login or register.
		assertEquals(OptionLoginActivity.class.getName(), launch().getComponent().getClassName());

		String phone = TestBackend.newPhone();
		String userid = TestBackend.register(phone, "secret");
		logIn(phone, "secret");
		// an account without a profile goes on to fill it in
		assertEquals(RegInfoActivity.class.getName(), launch().getComponent().getClassName());
		// the password changed on another device: back to the choice of login or register
		UpdatePwdTask change = new UpdatePwdTask(null, null);
		change.execute(userid, "secret", "changed");
		TestBackend.finish(change);
		assertEquals(OptionLoginActivity.class.getName(), launch().getComponent().getClassName());

		networkOff();
		Intent offline = launch();
		assertEquals(MainActivity.class.getName(), offline.getComponent().getClassName());
		// Defaults to true, so a missing extra fails the check.
		assertFalse(offline.getBooleanExtra("is_regist", true));
		assertEquals(string(R.string.toast_not_network), ShadowToast.getTextOfLatestToast());
		assertTrue(MyApplication.offlineLogin);
	}

	// ---- ACC-2, ACC-3 --------------------------------------------------------------------------

	/** Picks a country in the picker that the screen opened, typing the start of its name. */
	private static void pickCountry(Activity screen, int countryView, String name) throws Exception {
		click(screen, countryView);
		Intent pick = next(screen);
		CountryActivity country = open(CountryActivity.class, pick, CountryActivity.class);
		type(country, R.id.country_et_search, name);
		ListView list = (ListView) country.findViewById(R.id.country_lv);
		// Takes the first entry the search leaves in the list.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(country.isFinishing());
		// Hands the picker's result back to the screen as the system would.
		shadowOf(screen).receiveResult(pick, shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());
	}

	@Test
	public void acc2LogInWithACountryCodeAfterTheMistakesItChecks() throws Exception {
		// The tail of a fresh number keeps this national number unique per run.
		String national = "7700" + TestBackend.newPhone().substring(6);
		String userid = TestBackend.registerWithProfile("44" + national, "secret", "Uma");
		// the same digits under China are someone else's account
		TestBackend.register("86" + national, "other");

		OptionLoginActivity option = open(OptionLoginActivity.class, new Intent(context, OptionLoginActivity.class));
		click(option, R.id.option_login_btn_login);
		LoginActivity login = open(LoginActivity.class, next(option), LoginActivity.class);
		assertEquals("China", text(login, R.id.login_tv_country));

		// ACC-3: a cancelled picker keeps the code, a picked country replaces it
		click(login, R.id.login_tv_country);
		Intent pick = next(login);
		CountryActivity country = open(CountryActivity.class, pick, CountryActivity.class);
		// The left button cancels; the result passed back keeps China.
		clickLeft(country, R.id.country_actionbar);
		shadowOf(login).receiveResult(pick, shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());
		assertEquals("China", text(login, R.id.login_tv_country));
		pickCountry(login, R.id.login_tv_country, "united k");
		assertEquals("United Kingdom", text(login, R.id.login_tv_country));

		// Typed with a leading 0; login only succeeds if the 0 is dropped and 44, not 86, put in
		// front.
		type(login, R.id.login_et_account, "0" + national);
		// Password still empty: refused before any request.
		click(login, R.id.login_btn_submit);
		awaitToast(R.string.toast_login_not_null);
		type(login, R.id.login_et_password, "wrong");
		click(login, R.id.login_btn_submit);
		// A wrong password for an existing number.
		awaitToast(R.string.toast_login_auth_fail);
		type(login, R.id.login_et_account, "0999" + national);
		click(login, R.id.login_btn_submit);
		// A number no account has.
		awaitToast(R.string.toast_login_not_account);

		type(login, R.id.login_et_account, "0" + national);
		type(login, R.id.login_et_password, "secret");
		click(login, R.id.login_btn_submit);
		Intent main = next(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Defaults to true, so a missing extra fails the check.
		assertFalse(main.getBooleanExtra("is_regist", true));
		assertEquals(userid, MyApplication.mUser.getUserid());
		assertEquals("Uma", MyApplication.mUser.getNickname());
		assertFalse(MyApplication.mApp.sprefsManager.isFirstInstall());
		// the user's SIP account, for calls
		try (Cursor sip = context.getContentResolver().query(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE,
				SipAccountManager.ACCOUNT_ID), new String[] { SipProfile.FIELD_USERNAME }, null, null, null)) {
			// The SIP account under its fixed id takes the user id as its username.
			assertTrue(sip.moveToFirst());
			assertEquals(userid, sip.getString(0));
		}
	}

	// ---- ACC-4, ACC-5 --------------------------------------------------------------------------

	@Test
	public void acc4RegisterTheDevicesOwnNumberWithoutSms() throws Exception {
		String phone = TestBackend.newPhone();
		// Set before the screen opens, so it is there when the screen reads it.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+" + phone);

		OptionLoginActivity option = open(OptionLoginActivity.class, new Intent(context, OptionLoginActivity.class));
		click(option, R.id.option_login_btn_reg);
		RegisterActivity register = open(RegisterActivity.class, next(option), RegisterActivity.class);
		// the device's number is filled in without its country code
		assertEquals(phone.substring(2), text(register, R.id.register_et_phone));
		click(register, R.id.register_btn_next);
		awaitToast(R.string.toast_register_password_not_null);
		type(register, R.id.register_et_password, "secret");
		// Clearing the phone once the password is set shows the phone check comes next.
		type(register, R.id.register_et_phone, "");
		click(register, R.id.register_btn_next);
		awaitToast(R.string.toast_register_phone_not_null);

		type(register, R.id.register_et_phone, phone.substring(2));
		click(register, R.id.register_btn_next);
		assertEquals(RegInfoActivity.class.getName(), next(register).getComponent().getClassName());
		assertEquals(phone, MyApplication.mUser.getPhone());
		assertFalse(MyApplication.mApp.sprefsManager.isFirstInstall());
		assertNotNull(MyApplication.mUser.getUserid());
		// now the backend knows the account: registering the number again is refused
		RegisterActivity again = open(RegisterActivity.class, new Intent(context, RegisterActivity.class));
		type(again, R.id.register_et_password, "secret");
		click(again, R.id.register_btn_next);
		awaitToast(R.string.toast_register_phone_exist);
	}

	/** A GSM SMS-DELIVER PDU from the international number with a text of digits. */
	private static byte[] smsPdu(String from, String digits) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes.
		pdu.write(from.length());
		pdu.write(0x91); // international number
		// An odd count of digits is padded with F to fill the last byte.
		String padded = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < padded.length(); i += 2) {
			// Each pair is written swapped, low digit first: "86" becomes 0x68.
			pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
		}
		pdu.write(0x00); // protocol
		pdu.write(0x00); // GSM 7-bit text
		for (int b : new int[] { 0x42, 0x10, 0x51, 0x21, 0x03, 0x00, 0x00 }) {
			pdu.write(b); // 2024-01-15 12:30:00
		}
		// The user data length counts 7-bit characters, not bytes.
		pdu.write(digits.length());
		int bits = 0, acc = 0;
		for (char c : digits.toCharArray()) {
			// Packs each 7-bit character right after the previous one; digits have the same codes
			// as ASCII: "12" (0x31, 0x32) gives 0x31 then 0x19.
			acc |= c << bits;
			bits += 7;
			while (bits >= 8) {
				pdu.write(acc & 0xff);
				acc >>= 8;
				bits -= 8;
			}
		}
		// Flushes the bits left from the last character.
		if (bits > 0) {
			pdu.write(acc & 0xff);
		}
		return pdu.toByteArray();
	}

	@Test
	public void acc5RegisterAnotherNumberVerifiedByTheSmsCode() throws Exception {
		String phone = TestBackend.newPhone();
		// the device's SMS service, which Robolectric leaves out: SmsManager asks it for the SIM to use
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
				ISms.class.getClassLoader(), new Class<?>[] { ISms.class }, (proxy, method, args) ->
						method.getName().equals("asBinder") ? new Binder()
								: method.getReturnType() == int.class ? 1
										: method.getReturnType() == boolean.class ? Boolean.FALSE : null));
		RegisterActivity register = open(RegisterActivity.class, new Intent(context, RegisterActivity.class));
		type(register, R.id.register_et_phone, phone.substring(2));
		type(register, R.id.register_et_password, "secret");
		click(register, R.id.register_btn_next);
		Intent toVerify = next(register);
		assertEquals(phone, toVerify.getStringExtra("phone"));
		VerifyActivity verify = open(VerifyActivity.class, toVerify, VerifyActivity.class);

		// the app texts a 6-digit code to the number
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The code goes to the number being registered.
		assertEquals(phone, sms.getDestinationAddress());
		String code = sms.getText();
		assertEquals(6, code.length());
		// Any 6 digits other than the real code, to get the error toast.
		type(verify, R.id.verify_et_verify, code.equals("123456") ? "654321" : "123456");
		click(verify, R.id.verify_btn_next);
		awaitToast(R.string.toast_register_verify_code_error);

		// the code arrives from the number: it is filled in and submitted
		context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { smsPdu(phone, code) }));
		// Runs the receiver, which fills the field and submits it.
		idle();
		assertEquals(code, text(verify, R.id.verify_et_verify));
		assertEquals(RegInfoActivity.class.getName(), next(verify).getComponent().getClassName());
		assertEquals(phone, MyApplication.mUser.getPhone());
		// The password typed at registration is kept for the next start.
		assertEquals("secret", MyApplication.mApp.sprefsManager.getString("password"));
		assertNotNull(MyApplication.mUser.getUserid());
	}

	// ---- ACC-6, ACC-7 --------------------------------------------------------------------------

	/** Installs a system provider of the device that Robolectric leaves out: it serves the rows, answers calls. */
	private DeviceProvider provide(String authority, Cursor rows) {
		ProviderInfo info = new ProviderInfo();
		info.authority = authority;
		DeviceProvider provider = new DeviceProvider(rows);
		provider.attachInfo(context, info);
		// Registered by authority, so every resolver call to it reaches this provider whatever the
		// uri.
		ShadowContentResolver.registerProviderInternal(authority, provider);
		return provider;
	}

	private static final class DeviceProvider extends ContentProvider {
		private final Cursor rows;
		/** The file the media scanner was last asked about. */
		String scanned;

		DeviceProvider(Cursor rows) {
			this.rows = rows;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Uri, projection and selection are ignored: every query gets the same cursor.
			return rows;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Keeps the path the app passed, so the test can write the camera picture there.
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The account's login as the backend now answers it: "existInfo nickname gender headpic" or the error code. */
	private static String backendLogin(String phone, String password) throws Exception {
		String[] outcome = new String[1];
		// The profile is read from MyApplication.mUser, which LoginTask has filled by the time it
		// reports success.
		LoginTask task = new LoginTask(null, existInfo -> outcome[0] = existInfo + " " + MyApplication.mUser.getNickname()
				+ " " + MyApplication.mUser.getGender() + " " + MyApplication.mUser.getHeadpic(),
				errorCode -> outcome[0] = "fail " + errorCode);
		task.execute(phone, password, "1");
		// outcome is only set once finish has let the task call back.
		TestBackend.finish(task);
		return outcome[0];
	}

	/** A RegInfoActivity as registration (ACC-4) leaves it: the new account's id in MyApplication.mUser. */
	private RegInfoActivity profileScreen(String phone) throws Exception {
		// Registered without a profile, as ACC-4 leaves it.
		MyApplication.mUser.setUserid(TestBackend.register(phone, "secret"));
		MyApplication.mUser.setPhone(phone);
		return open(RegInfoActivity.class, new Intent(context, RegInfoActivity.class));
	}

	@Test
	public void acc6FillTheProfileWithAHeadPictureFromTheCamera() throws Exception {
		String phone = TestBackend.newPhone();
		RegInfoActivity info = profileScreen(phone);
		type(info, R.id.reginfo_et_nickname, "Nia");
		// An e-mail without a domain is refused.
		type(info, R.id.reginfo_et_email, "nia@");
		type(info, R.id.reginfo_et_age, "30");
		click(info, R.id.reginfo_btn_submit);
		awaitToast(R.string.toast_register_email_error);
		// The phone in the address keeps it unique across runs.
		type(info, R.id.reginfo_et_email, "nia" + phone + "@example.org");
		// The woman button; the gender reads back as 1 in the login at the end.
		info.findViewById(R.id.reginfo_rb_woman).performClick();

		// head picture: camera, then the crop screen (the camera writes to the file the media scanner was given)
		DeviceProvider media = provide(MediaStore.AUTHORITY, null);
		click(info, R.id.reginfo_iv_headpic);
		// The item tagged 0 in the picture dialog opens the camera, as the next intent shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_ll_contanier).findViewWithTag(0).performClick();
		Intent camera = next(info);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Writes a 64 by 64 PNG to the path the app gave the media provider, where the camera
		// would save it.
		try (FileOutputStream out = new FileOutputStream(media.scanned)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// No data intent: the picture is already in the file, so the answer is only RESULT_OK.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent toClip = next(info);
		ClipActivity clip = open(ClipActivity.class, toClip, ClipActivity.class);
		// The right button accepts the crop.
		clickRight(clip, R.id.clip_actionbar);
		shadowOf(info).receiveResult(toClip, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		awaitToast(R.string.toast_upload_headpic_success);

		click(info, R.id.reginfo_btn_submit);
		assertEquals(BatchContactsActivity.class.getName(), next(info).getComponent().getClassName());
		assertTrue(MyApplication.mApp.sprefsManager.getBoolean("finish_info"));
		String headpic = MyApplication.mUser.getHeadpic();
		assertTrue(headpic, headpic.endsWith(".jpg"));
		// "true" is existInfo: the backend has the name, gender 1 and the uploaded picture.
		assertEquals("true Nia 1 " + headpic, backendLogin(phone, "secret"));
	}

	@Test
	public void acc7ImportContactsAfterSkippingTheHeadPicture() throws Exception {
		String friendPhone = TestBackend.newPhone();
		String friend = TestBackend.registerWithProfile(friendPhone, "pw", "Fay");
		// the phone book: the friend in national form, and someone who has no account
		MatrixCursor book = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
		book.addRow(new Object[] { "0" + friendPhone.substring(2) });
		book.addRow(new Object[] { "+1555" + friendPhone.substring(5) });
		provide(ContactsContract.AUTHORITY, book);

		RegInfoActivity info = profileScreen(TestBackend.newPhone());
		type(info, R.id.reginfo_et_nickname, "Ned");
		type(info, R.id.reginfo_et_email, "ned" + friendPhone + "@example.org");
		// Age left empty, to be caught after the head-picture reminder.
		type(info, R.id.reginfo_et_age, "");
		click(info, R.id.reginfo_btn_submit);
		// no head picture yet: the reminder, whose "skip" submits without one
		Dialog reminder = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.dialog_upload_headpic_content),
				((TextView) reminder.findViewById(R.id.dialog_custom_tv_message)).getText().toString());
		// Cancel on the reminder is the skip; the submit then goes on to the age check.
		reminder.findViewById(R.id.dialog_custom_btn_cancel).performClick();
		awaitToast(R.string.toast_register_age_not_null);
		type(info, R.id.reginfo_et_age, "41");
		click(info, R.id.reginfo_btn_submit);
		// The reminder comes again on the second submit and is skipped again.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_btn_cancel).performClick();

		BatchContactsActivity batch = open(BatchContactsActivity.class, next(info), BatchContactsActivity.class);
		click(batch, R.id.batch_contacts_btn);
		Intent main = next(batch);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Defaults to false, so a missing extra fails the check.
		assertTrue(main.getBooleanExtra("is_regist", false));
		// the matched contact becomes a friend of the "contacts" kind
		await("the contact stored as a friend", () -> new FriendOperate().isContactFriend(context, friend));
		// Only the matched contact is stored: 1 friend, not 2.
		assertEquals(1, new FriendOperate().queryAll(context).size());
	}

	// ---- ACC-8, ACC-9, ACC-10 ------------------------------------------------------------------

	/** Starts the app logged in as the account and goes to Main, the "me" tab and its settings row. */
	private SettingActivity settings(String phone) throws Exception {
		logIn(phone, "secret");
		MainActivity main = open(MainActivity.class, launch(), MainActivity.class);
		// The tab's content is an intent; its activity is opened by hand.
		Intent me = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("main_btn_world")).getContentAsIntent();
		WorldMainActivity world = open(WorldMainActivity.class, me);
		click(world, R.id.me_rl_setting);
		return open(SettingActivity.class, next(world), SettingActivity.class);
	}

	/** Answers the question dialog the screen opened with its confirm button; returns its title. */
	private static String confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_custom_btn_confirm).performClick();
		idle();
		return ((TextView) dialog.findViewById(R.id.dialog_custom_tv_title)).getText().toString();
	}

	@Test
	public void acc8ChangeThePasswordAfterTheMistakesItChecks() throws Exception {
		String phone = TestBackend.newPhone();
		TestBackend.registerWithProfile(phone, "secret", "Pia");
		SettingActivity setting = settings(phone);
		click(setting, R.id.setting_rl_pwd);
		UpdatePwdActivity pwd = open(UpdatePwdActivity.class, next(setting), UpdatePwdActivity.class);

		type(pwd, R.id.pwd_et_old, "secret");
		type(pwd, R.id.pwd_et_new, "abc");
		// Checked in order: the two new passwords differ, then toast_pwd_error for "abc", then the
		// wrong old password.
		type(pwd, R.id.pwd_et_sure, "abd");
		click(pwd, R.id.pwd_btn_sure);
		awaitToast(R.string.toast_pwd_not);
		type(pwd, R.id.pwd_et_sure, "abc");
		click(pwd, R.id.pwd_btn_sure);
		awaitToast(R.string.toast_pwd_error);
		type(pwd, R.id.pwd_et_old, "guess");
		type(pwd, R.id.pwd_et_new, "newpass");
		type(pwd, R.id.pwd_et_sure, "newpass");
		click(pwd, R.id.pwd_btn_sure);
		awaitToast(R.string.toast_old_pwd);

		type(pwd, R.id.pwd_et_old, "secret");
		click(pwd, R.id.pwd_btn_sure);
		awaitToast(R.string.toast_modify_password_success);
		assertTrue(pwd.isFinishing());
		assertEquals("newpass", MyApplication.mApp.sprefsManager.getString("password"));
		// Only the first 11 characters, "true Pia 0 ": existInfo, name and gender; the head
		// picture is not compared.
		assertEquals("true Pia 0 ", backendLogin(phone, "newpass").substring(0, 11));
		assertEquals("fail 1004", backendLogin(phone, "secret"));
	}

	/** What logging out and removing the account leave: the login screen, a clean app, no process. */
	private void assertLoggedOut(SettingActivity setting) throws Exception {
		assertEquals(LoginActivity.class.getName(), next(setting).getComponent().getClassName());
		// first_install is back to true, so the next start shows the login choice.
		assertTrue(MyApplication.mApp.sprefsManager.isFirstInstall());
		assertEquals("", MyApplication.mUser.getUserid());
		assertEquals(IMService.class.getName(), shadowOf(MyApplication.mApp).getNextStoppedService().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void acc9LogOut() throws Exception {
		String phone = TestBackend.newPhone();
		TestBackend.registerWithProfile(phone, "secret", "Lou");
		SettingActivity setting = settings(phone);
		click(setting, R.id.setting_btn_exit);
		assertEquals(string(R.string.dialog_exit), confirm());
		assertLoggedOut(setting);
		// only this device forgot the login
		assertTrue(backendLogin(phone, "secret").startsWith("true Lou"));
	}

	@Test
	public void acc10RemoveTheAccount() throws Exception {
		String phone = TestBackend.newPhone();
		TestBackend.registerWithProfile(phone, "secret", "Rex");
		SettingActivity setting = settings(phone);
		click(setting, R.id.setting_btn_remove);
		assertEquals(string(R.string.dialog_remove), confirm());
		assertLoggedOut(setting);
		assertEquals("fail 1003", backendLogin(phone, "secret"));
	}

	// ---- ACC-11 --------------------------------------------------------------------------------

	@Test
	public void acc11TheSameAccountSignedInElsewhereEndsThisSession() throws Exception {
		// a chat account of its own: prosody is shared with other test runs, whose user ids start alike
		String userid = Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
		MyApplication.mUser.setUserid(userid);
		IXmppManager chat = TestBackend.startChat();
		// let the app's login finish sending its presence: a conflict that meets a write in flight makes
		// Smack 4.0.7 wait out the app's 40 s reply timeout before it reports the closed connection
		Thread.sleep(2000);
		XMPPTCPConnection other = null;
		try {
			ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			other = new XMPPTCPConnection(config);
			other.connect();
			// the second device signs in to the same account, as the app does (fixed password, resource "Smack")
			other.login(userid, "<DEFAULT_PASSWORD>");

			Intent[] started = new Intent[1];
			// The conflict screen is started from the application, not an activity, so it is read
			// from the app's shadow.
			await("the conflict screen", () -> (started[0] = shadowOf(MyApplication.mApp).getNextStartedActivity()) != null);
			// The app's own chat session has ended.
			assertFalse(chat.isLogin());
			AccountConflictActivity conflict = open(AccountConflictActivity.class, started[0], AccountConflictActivity.class);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(string(R.string.dialog_content_account_other_login),
					((TextView) dialog.findViewById(R.id.dialog_custom_tv_message)).getText().toString());
			// "exit" ends the app
			assertEquals(string(R.string.btn_exit), ((TextView) dialog.findViewById(R.id.dialog_custom_btn_cancel)).getText().toString());
			dialog.findViewById(R.id.dialog_custom_btn_cancel).performClick();
			assertTrue(conflict.isFinishing());
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

			// "sign in again" forgets the account and starts the app afresh
			open(AccountConflictActivity.class, started[0]);
			dialog = ShadowDialog.getLatestDialog();
			assertEquals(string(R.string.btn_relogin), ((TextView) dialog.findViewById(R.id.dialog_custom_btn_confirm)).getText().toString());
			dialog.findViewById(R.id.dialog_custom_btn_confirm).performClick();
			idle();
			assertEquals(SplashActivity.class.getName(),
					shadowOf(MyApplication.mApp).getNextStartedActivity().getComponent().getClassName());
			assertEquals("", MyApplication.mUser.getUserid());
		} finally {
			chat.disconnect(); // the session the conflict did not end, if the test fails before it
			if (other != null) {
				other.disconnect();
			}
		}
	}

	// ---- ACC-12 --------------------------------------------------------------------------------

	/** ACC-12 has no screen: the task, called as a screen would, answers by the e-mail's owner. */
	@Test
	public void acc12ForgottenPasswordTaskWhenCalled() throws Exception {
		String phone = TestBackend.newPhone();
		TestBackend.registerWithProfile(phone, "secret", "Flo");
		String[] outcome = new String[1];
		// The first address has no owner; the second must be the one the account was registered
		// with for the answer "sent".
		for (String email : new String[] { "nobody" + phone + "@example.org", phone + "@example.org" }) {
			// A new task each round; outcome holds whichever callback ran last.
			ForgetPasswordTask task = new ForgetPasswordTask(() -> outcome[0] = "sent", code -> outcome[0] = "fail " + code);
			task.execute(email);
			TestBackend.finish(task);
			assertEquals(email.startsWith("nobody") ? "fail 1005" : "sent", outcome[0]);
		}
	}
}
