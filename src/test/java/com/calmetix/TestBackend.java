package com.calmetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;

import com.calmetix.aidl.IXmppManager;
import com.calmetix.common.NotificationController;
import com.calmetix.entity.Message;
import com.calmetix.map.location.GoogleLocationProxy;
import com.calmetix.service.IMService;
import com.calmetix.net.HttpConfig;
import com.calmetix.task.DeferMessageTask;
import com.calmetix.task.RegisterCheckTask;
import com.calmetix.task.UploadUserInfoTask;
import com.calmetix.xmpp.XmppManagerImpl;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.ping.PingManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.BackendServer;

/**
 * The stand-in backend for task tests: started once per JVM on a free 127.0.0.1 port (Robolectric may
 * load this class again in another sandbox, so "started" is kept in a system property), with every
 * address setting pointed at it before HttpConfig is loaded.
 */
public final class TestBackend {

	private static final String STARTED = "calmetix.test_backend";
	private static final AtomicInteger PHONES = new AtomicInteger();

	private TestBackend() {
	}

	/** Call first in every test (@Before): starts the server if needed, and makes the app a fresh install. */
	public static void start() throws Exception {
		// System is shared by all Robolectric sandboxes, so this lock makes the check and set
		// happen once per JVM.
		synchronized (System.class) {
			if (System.getProperty(STARTED) == null) {
				// Port 0 asks for any free port.
				String root = "http://127.0.0.1:" + BackendServer.start(0).getPort();
				System.setProperty("calmetix.base_url", root + "/w");
				System.setProperty("calmetix.file_url", root + "/w");
				System.setProperty("calmetix.msg_file_url", root + "/w");
				System.setProperty("calmetix.video_url", root + "/w");
				System.setProperty("calmetix.sip_base_url", root + "/");
				System.setProperty("calmetix.register_call_url", root + "/additionAgent.php");
				System.setProperty("calmetix.sip_host", "127.0.0.1:5060");
				System.setProperty("calmetix.xmpp_host", "127.0.0.1");
				// Set last, so this marker only exists once every address setting is in place.
				System.setProperty(STARTED, root);
			}
		}
		// Passes only if HttpConfig was first loaded after the properties were set; otherwise its
		// requests would not reach this server.
		if (!System.getProperty("calmetix.base_url").equals(HttpConfig.BASE_URL)) {
			throw new IllegalStateException("HttpConfig was loaded before TestBackend.start() in this sandbox");
		}
		// the device plays any sound it is given (notification tones, voice messages) for a second
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The app keeps its preferences and user in statics that outlive Robolectric's per-test application.
		MyApplication.mApp.sprefsManager.clean();
		MyApplication.mApp.clearUserInfo();
		// So do singletons holding the context they were first given: a former test's application.
		for (Class<?> single : new Class<?>[] {NotificationController.class, GoogleLocationProxy.class}) {
			for (Field field : single.getDeclaredFields()) {
				// A field of the class's own type is taken to be its instance. It must be static,
				// since it is cleared through set(null, ...).
				if (field.getType() == single) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/**
	 * Serves the chat service as the host does for the screens: IMService started (it connects, and
	 * XmppManagerImpl logs MyApplication.mUser in to prosody) and its real binder handed to every
	 * bindService for it. Waits up to 20 s for the login. Call stopChat() when done.
	 */
	public static IXmppManager startChat() throws Exception {
		stopChat(); // a session a former test left (e.g. ended by disconnect() only) holds its context
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, IMService.class);
		// Starts the service with start id 1 and takes the binder its onBind returns.
		IBinder binder = Robolectric.buildService(IMService.class, intent).create().startCommand(0, 1).get()
				.onBind(intent);
		// From here, every bindService for this intent in the screens gets this same binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, IMService.class), binder);
		IXmppManager chat = IXmppManager.Stub.asInterface(binder);
		// Login happens on other threads, so this polls in real time for up to 20 s.
		for (int i = 0; i < 200 && !chat.isLogin(); i++) {
			Thread.sleep(100);
		}
		if (!chat.isLogin()) {
			throw new AssertionError("no chat login for " + MyApplication.mUser.getUserid());
		}
		// Runs what the login posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return chat;
	}

	/**
	 * Ends the chat session that startChat began, as IMService's end does, and waits until the
	 * messages that had arrived are handled: Smack hands them to the app (MessageCenter, which may
	 * play the notification sound) on its own listener thread, and once the test is over Robolectric
	 * resets its shadows (ShadowMediaPlayer forgets the media info provider that start() set).
	 * The app's sends under way end first: a deferred message goes out over XMPP when its upload
	 * task is done, and on a manager already disconnected that would try to connect a closed one.
	 */
	public static void stopChat() throws Exception {
		// The private singleton and Smack's executor are read by field name; renaming them breaks
		// this.
		Field instance = XmppManagerImpl.class.getDeclaredField("mXmppManagerImpl");
		instance.setAccessible(true);
		XmppManagerImpl chat = (XmppManagerImpl) instance.get(null);
		if (chat == null) {
			return;
		}
		// This runs before the disconnect, for the reason the method's comment gives.
		afterTasks();
		shadowOf(Looper.getMainLooper()).idle();
		Field connection = XmppManagerImpl.class.getDeclaredField("mXmppConnection");
		connection.setAccessible(true);
		Field listeners = XMPPConnection.class.getDeclaredField("executorService");
		listeners.setAccessible(true);
		XMPPConnection session = (XMPPConnection) connection.get(chat);
		ExecutorService handling = (ExecutorService) listeners.get(session);
		if (session.isAuthenticated()) {
			// XmppManagerImpl.login waits (40 s) for any IQ after its presence, holding the class lock
			// that the next session's connect needs: a ping's answer ends that wait
			PingManager.getInstanceFor(session).pingMyServer();
		}
		chat.disconnect();
		// one that never connected keeps its instance (and this test's context) unless dropped here
		instance.set(null, null);
		// The empty job is queued behind the handling already submitted; get waits up to 20 s for
		// it and throws TimeoutException otherwise.
		handling.submit(() -> { }).get(20, TimeUnit.SECONDS);
	}

	/** Waits until the AsyncTasks started so far (one after another, as execute() runs them) have ended. */
	public static void afterTasks() throws Exception {
		// execute() runs tasks one after another, so this empty task ends only after every earlier
		// one. It blocks the caller, and their onPostExecute still waits for the main looper.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute().get(20, TimeUnit.SECONDS);
	}

	/** Waits for the task's request, then runs its onPostExecute on the main looper. */
	public static void finish(AsyncTask<?, ?, ?> task) throws Exception {
		// get covers doInBackground only; onPostExecute is posted to the main looper, which
		// Robolectric runs only when it is idled.
		task.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A phone number no other test of this JVM has used. */
	public static String newPhone() {
		// E.g. a time remainder of 4321 on the seventh call gives "8613943217"; the length varies.
		return "86139" + Math.abs(System.nanoTime() % 100000) + PHONES.incrementAndGet();
	}

	/** Sends a one-to-one message as MessageCenter.sendMsg does (DeferMessageTask); returns the server time. */
	public static long send(String from, String to, int messageType, String content, String expandPar)
			throws Exception {
		// The current user's id stays set to the sender after this returns.
		MyApplication.mUser.setUserid(from);
		Message msg = new Message(to, "", "", messageType, 1, content, false, expandPar);
		// abs keeps the usual minus sign out of the mark.
		msg.setMark(String.valueOf(Math.abs((to + System.nanoTime() + content).hashCode())));
		msg.setRecordUserId(to);
		msg.setGroupMemberId("");
		msg.setUserInfo(from, "user" + from, "");
		final AtomicLong time = new AtomicLong();
		DeferMessageTask task = new DeferMessageTask(new DeferMessageTask.SuccessCallback() {
			@Override
			public void success(long t, String url, String url2) {
				time.set(t);
			}
		}, null, null);
		task.execute(msg);
		finish(task);
		// No callback, or a time of 0, counts as a rejected message.
		if (time.get() <= 0) {
			throw new AssertionError("message " + messageType + " not accepted");
		}
		return time.get();
	}

	/** Registers an account with a filled-in profile (RegisterCheckTask, UploadUserInfoTask); returns its user id. */
	public static String registerWithProfile(String phone, String password, String nickname) throws Exception {
		String userid = register(phone, password);
		UploadUserInfoTask task = new UploadUserInfoTask(null, null);
		task.execute(userid, nickname, "0", "30", phone + "@example.org");
		finish(task);
		return userid;
	}

	/** Registers an account through RegisterCheckTask and returns its user id. */
	public static String register(String phone, String password) throws Exception {
		final AtomicReference<String> userid = new AtomicReference<String>();
		RegisterCheckTask task = new RegisterCheckTask(new RegisterCheckTask.SuccessCallback() {
			@Override
			public void success(String id) {
				userid.set(id);
			}
		}, null);
		task.execute(phone, password);
		finish(task);
		// Null means the success callback never ran.
		if (userid.get() == null) {
			throw new AssertionError("registration of " + phone + " failed");
		}
		return userid.get();
	}
}
