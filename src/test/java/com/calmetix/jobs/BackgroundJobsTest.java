package com.calmetix.jobs;

import static com.calmetix.jobs.ChatSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.*;
import android.widget.*;
import com.calmetix.*;
import com.calmetix.activity.*;
import com.calmetix.common.MyCrashHandler;
import com.calmetix.db.*;
import com.calmetix.entity.*;
import com.calmetix.entity.Message;
import com.calmetix.service.IMService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.net.*;
import java.util.*;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.xdata.Form;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The chat service and the app-wide receivers (BG-1..14), with the backend replacement and prosody. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	/**
	 * The application object the receivers and screens run in; reset for every test.
	 */
	private Application app;
	/**
	 * Only set by the tests that need a second account on the chat server, so tearDown closes it
	 * only when present.
	 */
	private Device bob;

	@Before
	public void setUp() throws Exception {
		// The backend replacement has to be running before any sign-in or task talks to it.
		TestBackend.start();
		app = RuntimeEnvironment.getApplication();
		// Empties the application's list of open activities, which the app reads to decide what a
		// broadcast should show.
		MyApplication.mApp.clearActivity();
		// Every test starts with the app in front; the notification test moves it behind on
		// purpose.
		front("com.calmetix");
	}

	@After
	public void tearDown() throws Exception {
		// The chat is stopped even when a test never started it.
		TestBackend.stopChat();
		if (bob != null) {
			bob.close();
		}
	}

	/**
	 * A contact row as FriendOperate stores it; type is the group it sits in (2 while a request
	 * waits, 0 once a friend).
	 */
	private static Friend friend(String id, String name, int type) {
		Friend f = new Friend();
		f.setUserid(id);
		f.setNickname(name);
		f.setHeadpic("");
		f.setType(type);
		return f;
	}

	@Test
	public void afterTheChatLoginTheOfflineMessagesArriveAndAnswersToFriendRequestsApply() throws Exception {
		String ann = user("Ann"), bobId = user("Bob"), cai = user("Cai");
		// Deferred before Ann signs in, so these wait on the server until her chat login fetches
		// them.
		defer(bobId, "Bob", ann, 1000, "while you were away", 0);
		// Type 1003 carries an answer to a friend request: "y" accepts, "n" refuses.
		defer(bobId, "Bob", ann, 1003, "y", 0);
		defer(cai, "Cai", ann, 1003, "n", 0);
		signIn(ann, "Ann");
		// Ann had asked both to be friends: they wait in her "adding" group (type 2)
		FriendOperate friends = new FriendOperate();
		// The rows must exist before the chat starts, or the answers would find nothing to update.
		friends.insert(app, friend(bobId, "Bob", 2), true);
		friends.insert(app, friend(cai, "Cai", 2), true);

		// the service logs in; UnreadMsgReceiver fetches what was deferred (BG-2, BG-6)
		// the service logs in; UnreadMsgReceiver fetches what was deferred (BG-2, BG-6), and
		// FriendOperateReceiver applies the answers: Bob accepted (a network friend now), Cai refused (BG-7)
		TestBackend.startChat();
		// Both have to hold at once: Cai's row removed and Bob's row moved to type 0.
		waitFor(() -> friends.queryAll(app).size() == 1 && friends.queryAll(app).get(0).getType() == 0);
		assertEquals(bobId, friends.queryAll(app).get(0).getUserid());
		// A one-to-one session id is the two user ids joined, Ann's first.
		assertEquals("while you were away", new MessageOperate().queryChatRecord(app, ann + bobId).get(0).getContent());
	}

	@Test
	public void aMessageWhileTheAppIsBehindNotifiesAndPopsUpAndControlMessagesApplySilently() throws Exception {
		String ann = user("Ann"), bobId = user("Bob");
		signIn(ann, "Ann");
		ContactsMainActivity contacts = contacts();
		// MainActivity starts the chat service when online (BG-2)
		assertEquals(IMService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		TestBackend.startChat();
		bob = new Device(bobId);
		// Clears the started-activity queue so the peeks below see only what the messages start.
		shadowOf(app).clearNextStartedActivities();

		front("com.android.launcher"); // the user went to the home screen
		// The mark "f-" + bobId is what the later edit names as its target.
		bob.say(bobId, ann, 1000, 1, "are you free tonight", "f-" + bobId, "");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		// one notification, "name:text", opening the main screen (BG-4)
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Bob:are you free tonight", n.tickerText.toString());
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// the conversation list followed the new_message broadcast (BG-14)
		ListView list = ((PullToRefreshListView) contacts.findViewById(R.id.message_listview)).getRefreshableView();
		// The list always begins with the fixed call-log row, which has no text.
		assertEquals(Arrays.asList("Call log|", "Bob|are you free tonight"), rows(list));

		// the screen on top asked DialogReceiver for the pop-up; a tap opens the chat (BG-5)
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null); // the broadcasts run on the main looper
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(ShowMsgIIActivity.class.getName(), popup.getComponent().getClassName());
		ShowMsgIIActivity shown = Robolectric.buildActivity(ShowMsgIIActivity.class, popup).setup().get();
		assertEquals("Bob", text(shown, R.id.show_msg_ii_tv_nickname));
		assertEquals("1", text(shown, R.id.show_msg_ii_tv_count));
		assertEquals("are you free tonight", text(shown, R.id.show_msg_ii_tv_content));
		shown.findViewById(R.id.show_msg_ii_rl_message).performClick();
		Intent chat = shadowOf(shown).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(ann + bobId, chat.getStringExtra("session_id"));
		assertTrue(shown.isFinishing());

		// with the screen locked the pop-up that wakes the display comes
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		bob.say(bobId, ann, 1000, 1, "call me", "g-" + bobId, "");
		MessageOperate stored = new MessageOperate();
		// The pop-up is only looked for once the message has been stored.
		waitFor(() -> stored.queryChatRecord(app, ann + bobId).size() == 2);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(ShowMsgActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Bob edits his first message and takes the second back: applied, not listed (BG-3)
		bob.say(bobId, ann, 1009, 1, "are you free tomorrow", "h-" + bobId, "f-" + bobId);
		// Type 1008 takes the marked message back, so the record count drops from 2 to 1.
		bob.say(bobId, ann, 1008, 1, "", "i-" + bobId, "g-" + bobId);
		waitFor(() -> stored.queryChatRecord(app, ann + bobId).size() == 1);
		assertEquals("are you free tomorrow", stored.queryChatRecord(app, ann + bobId).get(0).getContent());
	}

	/**
	 * memberStatus 0 lets the user speak in the group; 1 mutes them there.
	 */
	private static Group group(String id, String name, int memberStatus) {
		Group g = new Group();
		g.setId(id);
		g.setName(name);
		g.setHeadpic("");
		g.setMemberStatus(memberStatus);
		return g;
	}

	/** The next message that the user with that nick said in the room. */
	private static JSONObject heard(MultiUserChat room, String nick) throws Exception {
		org.jivesoftware.smack.packet.Message got;
		do {
			got = room.nextMessage(100);
			ChatSupport.idle();
		} while (got == null || got.getBody() == null || !got.getFrom().endsWith("/" + nick));
		// Room bodies are URL-encoded JSON, the same form the sending side uses below.
		return new JSONObject(URLDecoder.decode(got.getBody(), "UTF-8"));
	}

	@Test
	public void groupRoomsAreJoinedAtLoginAndWhenTheListReloadsAndCarryTheGroupChat() throws Exception {
		String ann = user("Ann"), bobId = user("Bob");
		signIn(ann, "Ann");
		// The time in the ids keeps room names unique between runs against the same chat server.
		String climbers = "g" + ann + "c" + System.currentTimeMillis(), runners = "g" + ann + "r" + System.currentTimeMillis();
		// Bob made both rooms (persistent, as CreateGroupActivity's createGroup does)
		bob = new Device(bobId);
		Map<String, MultiUserChat> rooms = new HashMap<String, MultiUserChat>();
		for (String room : new String[] {climbers, runners}) {
			// Group rooms live under the "muc" subdomain of the local chat server.
			MultiUserChat muc = new MultiUserChat(bob.connection, room + "@muc.127.0.0.1");
			muc.create(bobId);
			Form form = muc.getConfigurationForm().createAnswerForm();
			form.setAnswer("muc#roomconfig_persistentroom", true);
			muc.sendConfigurationForm(form);
			rooms.put(room, muc);
		}
		GroupOperate groups = new GroupOperate();
		// Inserted before the chat starts, so this room is joined by the login.
		groups.insert(app, group(climbers, "Climbers", 0), true); // known at the login
		TestBackend.startChat();
		contacts();
		// Inserted after the contacts screen is up, so this room is joined by the list reload
		// instead.
		groups.insert(app, group(runners, "Runners", 1), true); // the group list reloads; muted there
		ChatSupport.idle();

		// both rooms were joined: Bob's messages reach Ann (BG-13)
		for (String room : rooms.keySet()) {
			Message m = new Message(room, "", "", 1001, 1, "hi " + room, true, "");
			m.setGroupMember(bobId, "Bob", "");
			m.setRecordUserId(room);
			m.setMark("m" + room);
			m.setModule(2);
			// Encoded as the app expects to decode group messages.
			rooms.get(room).sendMessage(URLEncoder.encode(m.toXmppString(), "UTF-8"));
		}
		MessageOperate stored = new MessageOperate();
		waitFor(() -> stored.queryChatRecord(app, climbers).size() == 1 && stored.queryChatRecord(app, runners).size() == 1);
		assertEquals("Bob", stored.queryChatRecord(app, runners).get(0).getGroupMemberName());

		// Ann writes in the group chat: it goes to the room (CHAT-4); where she is muted, nothing goes
		Intent intent = new Intent(app, ChatActivity.class).putExtra("is_group", true).putExtra("other_side_id", climbers)
				.putExtra("other_side_name", "Climbers").putExtra("session_id", climbers).putExtra("module", 2);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		((TextView) chat.findViewById(R.id.chat_bottom_et_input)).setText("rope at 8");
		chat.findViewById(R.id.chat_bottom_btn_ok).performClick();
		JSONObject said = heard(rooms.get(climbers), ann);
		assertEquals(1001, said.getInt("message_type"));
		assertEquals("rope at 8", said.getString("content"));
		assertEquals(ann, said.getString("group_member_id"));
		// The same intent is reused, pointing only the ids at the muted group.
		intent.putExtra("other_side_id", runners).putExtra("session_id", runners);
		chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		((TextView) chat.findViewById(R.id.chat_bottom_et_input)).setText("anyone?");
		chat.findViewById(R.id.chat_bottom_btn_ok).performClick();
		assertEquals("You are muted in this group", ShadowToast.getTextOfLatestToast());
		// Still one record: the muted send stored nothing.
		assertEquals(1, stored.queryChatRecord(app, runners).size());
	}

	@Test
	public void aFinishedUpdateDownloadOpensTheInstallerAndAPositionBroadcastIsUploaded() throws Exception {
		// BG-9: only the download AboutActivity saved as "download_id" opens the installer
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// Two downloads, of which only the second is saved as the update.
		long other = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/w/other.bin")));
		long update = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/w/app.apk")));
		MyApplication.mApp.sprefsManager.saveLong("download_id", update);
		for (long id : new long[] {other, update}) {
			// Both are marked successful, so only the saved id can decide which one opens the
			// installer.
			shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		}
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, other));
		ChatSupport.idle();
		// The other download started nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, update));
		ChatSupport.idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// BG-10: at the end of sign-up, with no position known yet, the device's fix is uploaded
		String ann = user("Ann");
		signIn(ann, "Ann");
		// With no known position, the sign-up end has to take the device's fix.
		MyApplication.mLocationInfo = null;
		gpsAt(48.2, 16.37);
		Robolectric.buildActivity(BatchContactsActivity.class).setup();
		ChatSupport.idle();
		waitFor(() -> {
			try {
				// An exact compare works because 48.2 goes up and comes back as the same double.
				return get("/user/info.php?userid=" + ann + "&friendid=" + ann).getJSONObject("data").getDouble("latitude") == 48.2;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void anUncaughtExceptionReachesTheInstalledCrashHandlerWhichSchedulesARestartAndEndsTheApp() throws Exception {
		// BG-11: the application installed it; an exception left uncaught on a worker thread reaches it
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof MyCrashHandler);
		// The exception is thrown on a worker thread so it reaches the default handler, not the
		// test's thread.
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		worker.start();
		worker.join();
		ShadowAlarmManager.ScheduledAlarm restart = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(SplashActivity.class.getName(),
				shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
		// The shadow records the kill instead of ending the test process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// Runs whatever the handler posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
