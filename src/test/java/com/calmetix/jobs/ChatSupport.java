package com.calmetix.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import com.calmetix.*;
import com.calmetix.activity.*;
import com.calmetix.entity.Message;
import com.calmetix.net.HttpConfig;
import com.calmetix.task.DeferMessageTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import org.jivesoftware.smack.*;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.*;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** What the chat and background job tests share: the other device, the backend's view, the screens' rows. */
final class ChatSupport {

	/**
	 * No instances; only static helpers and the nested Device.
	 */
	private ChatSupport() {
	}

	/** The other account on its own device: a raw Smack connection with the app's chat password. */
	static final class Device {
		final XMPPTCPConnection connection;
		private final PacketCollector inbox;

		Device(String userid) throws Exception {
			ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			connection = new XMPPTCPConnection(config);
			connection.connect();
			try {
				AccountManager.getInstance(connection).createAccount(userid, "<DEFAULT_PASSWORD>");
			} catch (XMPPException.XMPPErrorException alreadyThere) {
				// an account left by an earlier run
			}
			// Must use the same password as the create above, or an account kept from an earlier
			// run would refuse the login.
			connection.login(userid, "<DEFAULT_PASSWORD>");
			// Opened at construction, so chat messages that arrive before next() is called are
			// queued rather than lost; other message types are not collected.
			inbox = connection.createPacketCollector(new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat));
		}

		/** Sends the app's user a one-to-one message in the app's JSON, from this device's user. */
		void say(String from, String to, int type, int contentType, String content, String mark, String expand)
				throws Exception {
			Message m = new Message(from, "Bob", "", type, contentType, content, false, expand);
			m.setRecordUserId(to);
			m.setGroupMemberId("");
			m.setMark(mark);
			ChatManager.getInstanceFor(connection).createChat(to + "@127.0.0.1", null).sendMessage(m.toXmppString());
		}

		/** Does something on the screen, then returns the next app message this device got. */
		JSONObject next(Runnable action) throws Exception {
			action.run();
			return next();
		}

		JSONObject next() throws Exception {
			org.jivesoftware.smack.packet.Message got = null;
			// At most 100 rounds of idling plus a 100 ms wait, so about 10 s before the assertion
			// below fails.
			for (int i = 0; i < 100 && got == null; i++) {
				idle(); // the sends finish on the main looper
				got = (org.jivesoftware.smack.packet.Message) inbox.nextResult(100);
			}
			assertNotNull("nothing arrived", got);
			// The body must be JSON; any other chat body throws here.
			return new JSONObject(got.getBody());
		}

		void close() throws Exception {
			connection.disconnect();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to ~15 s, letting the main looper (and its clock) run. */
	static void waitFor(BooleanSupplier done) throws Exception {
		// 150 rounds of a 50 ms real sleep: about 7.5 s of wall time, while the looper's clock
		// moves 15 s (100 ms a round).
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Checked once more after the loop, so a condition that became true on the last idle still
		// passes.
		assertTrue(done.getAsBoolean());
	}

	static String user(String name) throws Exception {
		// Each call registers a fresh phone number, so every call gives a new userid; "pw" is the
		// password the tests log in with.
		return TestBackend.registerWithProfile(TestBackend.newPhone(), "pw", name);
	}

	/**
	 * Sets only the in-memory user; nothing goes to the backend.
	 */
	static void signIn(String userid, String nickname) {
		MyApplication.mUser.setUserid(userid);
		MyApplication.mUser.setNickname(nickname);
	}

	/** The device's GPS: on, with its last fix at lat/lng. */
	static void gpsAt(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// Stamped with the current time rather than left at zero.
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Which package's task the device shows in front. */
	static void front(String pkg) {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(pkg, pkg + ".Main");
		// Replaces the whole task list with this single task.
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
	}

	/** A one-to-one message deferred on the backend, as another user's MessageCenter sends it. */
	static void defer(String from, String fromName, String to, int type, String content, int module) throws Exception {
		// Leaves mUser's userid set to from after returning; a test that acts as the app's user
		// again must call signIn.
		MyApplication.mUser.setUserid(from);
		Message msg = new Message(to, "", "", type, 1, content, false, "");
		// Recipient, nano time and content are hashed together, so deferring the same text twice
		// still gives two marks.
		msg.setMark(String.valueOf(Math.abs((to + System.nanoTime() + content).hashCode())));
		msg.setRecordUserId(to);
		msg.setGroupMemberId("");
		msg.setModule(module);
		msg.setUserInfo(from, fromName, "");
		AtomicLong time = new AtomicLong();
		// The callback only records the time the backend returned; if it stays 0 after finish, the
		// defer did not succeed and the assertion below fails.
		DeferMessageTask task = new DeferMessageTask((t, url, url2) -> time.set(t), null, null);
		task.execute(msg);
		TestBackend.finish(task);
		assertTrue(time.get() > 0);
	}

	/** The backend's JSON answer to a GET (path relative to the API root). */
	static JSONObject get(String path) throws Exception {
		// The answer is decoded as UTF-8; a body that is not a JSON object throws here.
		return new JSONObject(new String(fetch(HttpConfig.BASE_URL + path), "UTF-8"));
	}

	/** The messages the backend keeps for a user (and hands out now, once). */
	static JSONArray pending(String userid) throws Exception {
		return get("/message/unread_msg.php?userid=" + userid).getJSONObject("data").getJSONArray("messages");
	}

	static byte[] fetch(String url) throws Exception {
		// Reads the whole body into memory; the stream is closed even when reading throws.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The contacts tab as MainActivity's tab host starts it (first page: the conversations). */
	static ContactsMainActivity contacts() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		// The contacts activity is not taken from the tab host; it is built by hand from the
		// intent of the spec tagged "main_btn_contact".
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("main_btn_contact")).getContentAsIntent();
		ContactsMainActivity contacts = Robolectric.buildActivity(ContactsMainActivity.class, tab).setup().get();
		idle();
		return contacts;
	}

	static Intent chatWith(String me, String id, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("is_group", false);
		intent.putExtra("other_side_id", id);
		intent.putExtra("other_side_name", name);
		intent.putExtra("other_side_headpic", "");
		// The session id is the own userid followed by the other side's; FriendJobsTest expects
		// ann + cy in the same shape.
		intent.putExtra("session_id", me + id);
		intent.putExtra("module", 0);
		return intent;
	}

	/** Name and content line of each conversation row below the list's headers. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Header views take the first adapter positions and are skipped.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			// A fresh view for each position (convertView null), so rows can be read without
			// laying the list out.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.message_tv_nickname)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.message_tv_content)).getText());
		}
		return rows;
	}

	static ListView chatList(Activity chat) {
		return ((PullToRefreshListView) chat.findViewById(R.id.chat_listview)).getRefreshableView();
	}

	/** The view of a chat's bubble at that position, as the list makes it. */
	static View bubble(Activity chat, int position) {
		return chatList(chat).getAdapter().getView(position, null, chatList(chat));
	}

	/** A chat's bubbles: "<text" received, ">text (status)" sent ("failed" when its send failed); "[pic]", "[voice n”]". */
	static List<String> bubbles(Activity chat) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < chatList(chat).getAdapter().getCount(); i++) {
			View row = bubble(chat, i);
			// A row shows either its left (received) half or its right (sent) half; the visible
			// one picks which ids are read below.
			boolean left = row.findViewById(R.id.msg_left).getVisibility() == View.VISIBLE;
			View image = row.findViewById(left ? R.id.msg_left_iv_img : R.id.msg_right_iv_img);
			View voice = row.findViewById(left ? R.id.msg_left_rl_record : R.id.msg_right_rl_record);
			// Image is checked before voice, and voice before text; a voice row shows its record
			// text inside the brackets.
			String shown = image.getVisibility() == View.VISIBLE ? "[pic]"
					: voice.getVisibility() == View.VISIBLE
					? "[voice " + ((TextView) row.findViewById(left ? R.id.msg_left_tv_record : R.id.msg_right_tv_record)).getText() + "]"
					: String.valueOf(((TextView) row.findViewById(left ? R.id.msg_left_tv_text : R.id.msg_right_tv_text)).getText());
			if (left) {
				rows.add("<" + shown);
			} else {
				TextView status = (TextView) row.findViewById(R.id.msg_right_tv_msg_status);
				// A hidden status view counts as a failed send, so "failed" never comes from the
				// view's own text.
				rows.add(">" + shown + " (" + (status.getVisibility() == View.VISIBLE ? status.getText() : "failed") + ")");
			}
		}
		return rows;
	}

	/** The entries of the bottom sheet shown last. */
	static List<TextView> sheet() {
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_ll_contanier);
		List<TextView> list = new ArrayList<TextView>();
		for (int i = 0; i < items.getChildCount(); i++) {
			// Children that are not TextViews, such as dividers, are skipped.
			if (items.getChildAt(i) instanceof TextView) {
				list.add((TextView) items.getChildAt(i));
			}
		}
		return list;
	}

	static List<String> labels(List<TextView> views) {
		List<String> labels = new ArrayList<String>();
		for (TextView v : views) {
			labels.add(String.valueOf(v.getText()));
		}
		return labels;
	}

	/** Presses the confirm button of the two-button dialog shown last. */
	static Dialog confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_custom_btn_confirm).performClick();
		// Runs whatever the click posted before the dialog is handed back.
		idle();
		return dialog;
	}

	/** Taps the right-hand button of an action bar (its icon or its text, whichever it uses). */
	static void right(View actionBar) {
		View text = actionBar.findViewById(R.id.actionbar_right_text);
		(text.hasOnClickListeners() ? text : actionBar.findViewById(R.id.actionbar_right_btn)).performClick();
		idle();
	}

	static String text(Activity activity, int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getText());
	}
}
