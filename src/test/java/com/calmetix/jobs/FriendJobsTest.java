package com.calmetix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.TestBackend;
import com.calmetix.activity.AddFriendActivity;
import com.calmetix.activity.BatchContactsActivity;
import com.calmetix.activity.ChatActivity;
import com.calmetix.activity.ContactsMainActivity;
import com.calmetix.activity.MainActivity;
import com.calmetix.activity.SearchResultActivity;
import com.calmetix.activity.SettingActivity;
import com.calmetix.activity.ShieldActivity;
import com.calmetix.activity.UserInfoActivity;
import com.calmetix.db.FriendOperate;
import com.calmetix.entity.Friend;
import com.calmetix.entity.GroupMember;
import com.calmetix.entity.Message;
import com.calmetix.entity.Stranger;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;
import com.calmetix.task.AddFriendTask;
import com.calmetix.task.DeferMessageTask;
import com.calmetix.task.DeleteFriendTask;
import com.calmetix.task.FriendListTask;
import com.calmetix.task.InferFriendTask;
import com.calmetix.task.LoginTask;
import com.calmetix.task.RandomStrangerTask;
import com.calmetix.task.RemoveAccountTask;
import com.calmetix.task.UnreadMessageTask;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The friends jobs (FRI) run from the screens that reach them, against the backend replacement and prosody. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

	private Context context;
	private final List<XMPPTCPConnection> devices = new ArrayList<XMPPTCPConnection>();
	private MainActivity main;
	private Activity lastScreen; // the screen that opens search results
	/**
	 * Up to six digits (0 to 999999), appended to every nickname so names from one test cannot
	 * match rows left by another in the same backend.
	 */
	private final String tag = String.valueOf(System.nanoTime() % 1000000);

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		context = RuntimeEnvironment.getApplication();
		// Anything that asks the activity manager for the top task sees the main screen in front,
		// as on a phone with the app open.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(context, MainActivity.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
	}

	@After
	public void tearDown() throws Exception {
		// Chat stops before the other devices disconnect. Every device signed in by device() is
		// closed here, so none stays online into the next test.
		TestBackend.stopChat();
		for (XMPPTCPConnection device : devices) {
			device.disconnect();
		}
	}

	// ---- the user's side ---------------------------------------------------------------------

	/** A nickname no other test of this JVM uses (the stand-in server keeps emails, made from it, unique). */
	private String n(String name) {
		return name + tag;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Polls (up to 10 s, idling the main looper) until the condition holds. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 50 ms sleep give the 10 s limit, plus the time spent idling. The condition
		// is checked after each idle, so work posted to the main looper is seen before the next
		// check.
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Waits for this toast, then forgets the toasts shown so far. */
	private void awaitToast(int text) throws Exception {
		final String expected = context.getString(text);
		await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		// Without the reset, a later wait for the same text would pass at once on this older
		// toast.
		ShadowToast.reset();
	}

	/** Logs in as the splash screen does with a stored account. */
	private void login(String phone) throws Exception {
		LoginTask task = new LoginTask(context, null, null);
		task.execute(phone, "pw", "1");
		TestBackend.finish(task);
	}

	/** The main screen and its contacts tab (messages, friends, groups), as the tab host starts it. */
	private ContactsMainActivity contactsTab(Intent start) {
		main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		// The contacts tab is built from the intent held by its tab spec, so it starts with the
		// same extras the tab host would pass.
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("main_btn_contact")).getContentAsIntent();
		ContactsMainActivity contacts = Robolectric.buildActivity(ContactsMainActivity.class, tab).setup().get();
		idle();
		return contacts;
	}

	/** The friends page, refreshed by a pull, with its "Friends" group opened. */
	private ExpandableListView friendsPage(ContactsMainActivity contacts) throws Exception {
		// Tab two is the friends page. Its list is only refreshed by the pull below.
		contacts.findViewById(R.id.contacts_main_top_tab_two).performClick();
		idle();
		PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) contacts
				.findViewById(R.id.friend_listview);
		pull.setRefreshing();
		// The pull's refresh ends on the main looper, which await keeps idling.
		await(() -> !pull.isRefreshing());
		ExpandableListView list = pull.getRefreshableView();
		// The Friends group is closed until tapped, and its friends have no rows before that.
		tap(list, context.getString(R.string.friend_group_network));
		return list;
	}

	/** Lays the list out, tall enough for all its rows. */
	private static void layout(AbsListView list) {
		idle();
		// A list creates child views only for rows that fit. 3000 px high keeps every row of these
		// small lists laid out, so row() and shown() can reach all of them.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 3000);
	}

	/** The list's row showing this text, or null. */
	private static View row(AbsListView list, String text) {
		layout(list);
		// Only laid-out children are searched; a row below the 3000 px mark would read as absent.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The texts of the list's rows (group rows in brackets). */
	private static List<String> shown(ExpandableListView list) {
		List<String> names = new ArrayList<String>();
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.friend_tv_nickname);
			TextView group = (TextView) list.getChildAt(i).findViewById(R.id.friend_tv_group_name);
			// Rows with neither view, such as the search bar above the groups, are left out of the
			// result.
			if (name != null) {
				names.add(name.getText().toString());
			} else if (group != null) {
				names.add("[" + group.getText() + "]");
			}
		}
		return names;
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void tap(AbsListView list, String text) {
		View row = row(list, text);
		// The adapter position is the row's index among the children, offset by the first visible
		// position, as the list itself computes it on a tap.
		list.performItemClick(row, list.getFirstVisiblePosition() + list.indexOfChild(row), 0);
		idle();
	}

	private static void longPress(AbsListView list, String text) {
		View row = row(list, text);
		int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
		// The listener is called directly with the same position and item id a real long press
		// would give.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Taps the button or sheet item with this text on the dialog shown last. */
	private void answer(int text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first view in the dialog whose text matches is clicked. Labels shared by two views
		// pick the one earlier in the view tree.
		find(dialog.getWindow().getDecorView(), context.getString(text)).performClick();
		idle();
	}

	/** Types into the add-friend screen (reached by the friends page's "add") and searches. */
	private void search(String text) {
		TextView add = (TextView) main.findViewById(R.id.actionbar_right_text);
		// This check ensures the right action-bar button is "add", which it is only while the
		// friends page shows.
		assertEquals(context.getString(R.string.add), add.getText().toString());
		add.performClick();
		AddFriendActivity screen = Robolectric
				.buildActivity(AddFriendActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) screen.findViewById(R.id.add_friend_et_input)).setText(text);
		screen.findViewById(R.id.add_friend_btn_search).performClick();
		// results() reads the next screen started from here, so later searches must update this
		// too.
		lastScreen = screen;
	}

	/** The result list opened by the search just made. */
	private SearchResultActivity results() throws Exception {
		AtomicReference<Intent> next = new AtomicReference<Intent>();
		// The search result screen is started after a server round trip, not at the click.
		await(() -> {
			next.set(shadowOf(lastScreen).getNextStartedActivity());
			return next.get() != null;
		});
		SearchResultActivity screen = Robolectric.buildActivity(SearchResultActivity.class, next.get()).setup().get();
		idle();
		return screen;
	}

	// ---- the other accounts' side --------------------------------------------------------------

	/** The other account signed in to prosody on its own device, with the app's fixed chat password. */
	private XMPPTCPConnection device(String userid) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPTCPConnection connection = new XMPPTCPConnection(config);
		connection.connect();
		try {
			// An account already on the server fails to be created again. The error is ignored, so
			// a repeated id still signs in.
			AccountManager.getInstance(connection).createAccount(userid, "<DEFAULT_PASSWORD>");
		} catch (XMPPException.XMPPErrorException alreadyThere) {
			// as in the app's regAccount
		}
		// its own resource, so that another run signed in as the same id replaces neither
		connection.login(userid, "<DEFAULT_PASSWORD>", "device" + System.nanoTime());
		devices.add(connection);
		return connection;
	}

	/** The next app message the other device got (up to 10 s); the app's sends finish on the main looper. */
	private static JSONObject received(PacketCollector inbox) throws Exception {
		AtomicReference<org.jivesoftware.smack.packet.Message> got = new AtomicReference<>();
		await(() -> {
			// pollResult does not block. Waiting is left to await, which also idles the main
			// looper.
			got.set((org.jivesoftware.smack.packet.Message) inbox.pollResult());
			return got.get() != null;
		});
		// The app's messages carry their JSON fields in the body.
		return new JSONObject(got.get().getBody());
	}

	/** A one-to-one message the other device sends as the app does: deferred on the server, then over XMPP. */
	private void sendFrom(XMPPTCPConnection device, String from, String name, String to, int type, String content)
			throws Exception {
		Message msg = new Message(to, "", "", type, 1, content, false, "");
		// The mark differs on each call because the clock is part of the hashed text.
		msg.setMark(String.valueOf(Math.abs((from + to + System.nanoTime()).hashCode())));
		msg.setRecordUserId(to);
		msg.setGroupMemberId("");
		msg.setUserInfo(from, name, "");
		// The deferred message is stored under the current user id. It is switched to the sender
		// for this one task, then set back.
		String me = MyApplication.mUser.getUserid();
		MyApplication.mUser.setUserid(from);
		// The time the server returns is set on the message before it is sent, so the XMPP copy
		// matches the deferred one.
		DeferMessageTask task = new DeferMessageTask((time, url, url2) -> msg.setTime(time), null, null);
		task.execute(msg);
		TestBackend.finish(task);
		MyApplication.mUser.setUserid(me);
		// This is sent only after the server has the deferred copy.
		ChatManager.getInstanceFor(device).createChat(to + "@127.0.0.1", null).sendMessage(msg.toXmppString());
	}

	/** The relation the server keeps from owner to other ("type/status"), or null, through the app's list task. */
	private String serverRelation(String owner, String other) throws Exception {
		AtomicReference<String> found = new AtomicReference<String>();
		FriendListTask task = new FriendListTask(list -> {
			for (Friend f : list) {
				// If the list has several entries for the same id, the last one wins. No entry
				// leaves null.
				if (f.getUserid().equals(other)) {
					found.set(f.getType() + "/" + f.getStatus());
				}
			}
		}, null);
		task.execute(owner);
		TestBackend.finish(task);
		return found.get();
	}

	/** a accepts b's request on his device (FRI-6's task): the server makes them friends both ways. */
	private void befriend(String a, String b) throws Exception {
		AddFriendTask task = new AddFriendTask(null, null);
		// The first id accepts the second's request.
		task.execute(a, b);
		TestBackend.finish(task);
	}

	// ---- the jobs -------------------------------------------------------------------------------

	/** FRI-1 list, filter and refresh; FRI-2 chat with a friend. */
	@Test
	public void friendListFiltersRefreshesAndOpensAChat() throws Exception {
		String phone = TestBackend.newPhone();
		String ann = TestBackend.registerWithProfile(phone, "pw", n("Ann"));
		String bob = TestBackend.registerWithProfile(TestBackend.newPhone(), "pw", n("Bob"));
		String cy = TestBackend.registerWithProfile(TestBackend.newPhone(), "pw", n("Cyril"));
		befriend(bob, ann);
		befriend(cy, ann);
		login(phone);

		ContactsMainActivity contacts = contactsTab(new Intent());
		ExpandableListView list = friendsPage(contacts);
		// Group rows come first, and under the opened "Friends" group its friends show in this
		// order.
		assertEquals(Arrays.asList("[Phone contacts]", "[Friends]", n("Bob"), n("Cyril")), shown(list));
		// a long press on the search bar above the groups asks nothing
		ShadowDialog.reset();
		// Position 0 is the search bar above the groups.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getAdapter().getItemId(0));
		assertNull(ShadowDialog.getLatestDialog());

		// the filter keeps Cyril only, and a tap on him opens his chat
		((EditText) list.findViewById(R.id.search_et_input)).setText("CY");
		assertEquals(Arrays.asList("[Phone contacts]", "[Friends]", n("Cyril")), shown(list));
		tap(list, n("Cyril"));
		Intent chat = shadowOf(contacts).getNextStartedActivity();
		assertEquals(cy, chat.getStringExtra("other_side_id"));
		// The session id is the two user ids joined, the signed-in user's first.
		assertEquals(ann + cy, chat.getStringExtra("session_id"));
		assertFalse(chat.getBooleanExtra("is_group", true));
		ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		assertEquals(n("Cyril"), ((TextView) screen.findViewById(R.id.actionbar_title)).getText().toString());

		// a refresh that fails (the account was removed meanwhile) says so and ends
		RemoveAccountTask remove = new RemoveAccountTask(null);
		// With Ann's account gone, the next list request fails on the server.
		remove.execute(ann);
		TestBackend.finish(remove);
		PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) contacts
				.findViewById(R.id.friend_listview);
		pull.setRefreshing();
		awaitToast(R.string.toast_system_error);
		assertFalse(pull.isRefreshing());
	}

	/** FRI-3 delete a friend (after a cancelled try); FRI-5 unshield him, found again by his phone number. */
	@Test
	public void deletedFriendIsUnshieldedFromTheSearch() throws Exception {
		String phone = TestBackend.newPhone(), bobPhone = TestBackend.newPhone();
		String ann = TestBackend.registerWithProfile(phone, "pw", n("Ann"));
		String bob = TestBackend.registerWithProfile(bobPhone, "pw", n("Bob"));
		befriend(bob, ann);
		login(phone);
		ExpandableListView list = friendsPage(contactsTab(new Intent()));

		longPress(list, n("Bob"));
		answer(R.string.cancel);
		assertNotNull(row(list, n("Bob")));
		longPress(list, n("Bob"));
		answer(R.string.xs_confirm);
		awaitToast(R.string.dialog_delete_friend_success);
		assertNull(row(list, n("Bob")));
		// A delete leaves the relation as type 0, status 1, the shielded state. That is why the
		// search can offer to unshield him.
		assertEquals("0/1", serverRelation(ann, bob));

		// typed with a leading 0, which the search drops; Bob is offered for unshielding
		search("0" + bobPhone.substring(5));
		SearchResultActivity results = results();
		tap((AbsListView) results.findViewById(R.id.search_lv_list), n("Bob"));
		answer(R.string.unshield);
		awaitToast(R.string.dialog_unshield_friend_success);
		// Bob comes back on the friends page without another pull.
		assertNotNull(row(list, n("Bob")));
		assertEquals("0/0", serverRelation(ann, bob));
	}

	/**
	 * FRI-4 find users and send requests (empty input, no match, an existing friend, yourself among a
	 * friend's friends); FRI-3 withdraw a pending request; FRI-7 the answers (accepted, declined) arrive back.
	 */
	@Test
	public void requestsAreSentWithdrawnAndAnsweredBack() throws Exception {
		String phone = TestBackend.newPhone();
		String ann = TestBackend.registerWithProfile(phone, "pw", n("Ann"));
		String bob = TestBackend.registerWithProfile(TestBackend.newPhone(), "pw", n("Bob"));
		String dave = TestBackend.registerWithProfile(TestBackend.newPhone(), "pw", n("Dave"));
		String erin = TestBackend.registerWithProfile(TestBackend.newPhone(), "pw", n("Erin"));
		String fay = TestBackend.registerWithProfile(TestBackend.newPhone(), "pw", n("Fay"));
		befriend(bob, ann);
		XMPPTCPConnection daveDevice = device(dave), fayDevice = device(fay);
		PacketCollector toDave = daveDevice.createPacketCollector(
				new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat));
		login(phone);
		TestBackend.startChat();
		ContactsMainActivity contacts = contactsTab(new Intent());
		ExpandableListView list = friendsPage(contacts);

		// An empty search and a search with no match only show a toast. No result screen is
		// opened, so results() is not called for them.
		search("");
		awaitToast(R.string.toast_not_content);
		search("nobody" + System.nanoTime());
		awaitToast(R.string.toast_search_friend_no_match);
		search(n("Bob"));
		tap((AbsListView) results().findViewById(R.id.search_lv_list), n("Bob"));
		answer(R.string.xs_confirm);
		awaitToast(R.string.toast_friend_exist);
		// Bob's profile (his head in the list) → his friends: Ann herself
		row(list, n("Bob")).findViewById(R.id.friend_iv_headpic).performClick();
		UserInfoActivity profile = Robolectric
				.buildActivity(UserInfoActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().get();
		// The profile fills in after a server call; the wait lasts until it shows his id.
		await(() -> find(profile.getWindow().getDecorView(), bob) != null);
		profile.findViewById(R.id.user_info_tv_friends).performClick();
		// The friend list is opened from the profile, so results() must watch the profile screen.
		lastScreen = profile;
		SearchResultActivity his = results();
		assertEquals(context.getString(R.string.his_friend),
				((TextView) his.findViewById(R.id.actionbar_title)).getText().toString());
		tap((AbsListView) his.findViewById(R.id.search_lv_list), n("Ann"));
		answer(R.string.xs_confirm);
		awaitToast(R.string.toast_add_friend_myself);

		// requests to Dave, Erin and Fay: sent, the screen closes, they wait under "Pending requests"
		for (String name : new String[] {n("Dave"), n("Erin"), n("Fay")}) {
			search(name);
			SearchResultActivity results = results();
			tap((AbsListView) results.findViewById(R.id.search_lv_list), name);
			answer(R.string.xs_confirm);
			awaitToast(R.string.toast_send_friend_request);
			assertTrue(results.isFinishing());
		}
		// Only Dave's device is checked. Type 1002 is a request and 1003 an answer, whose content
		// is "y" or "n".
		JSONObject request = received(toDave);
		assertEquals(1002, request.getInt("message_type"));
		assertEquals(ann, request.getString("other_side_id"));
		// A request sent and not yet answered is kept as type 2, status 0.
		assertEquals("2/0", serverRelation(ann, dave));
		tap(list, context.getString(R.string.friend_group_adding));
		assertEquals(Arrays.asList("[Phone contacts]", "[Friends]", n("Bob"), "[Pending requests]", n("Dave"), n("Erin"),
				n("Fay")), shown(list));

		// Erin's request withdrawn
		longPress(list, n("Erin"));
		answer(R.string.xs_confirm);
		await(() -> row(list, n("Erin")) == null);
		// A withdrawn request leaves no relation at all on the server.
		assertNull(serverRelation(ann, erin));

		// Dave accepts on his device and moves to "Friends"; Fay declines and is dropped; Dave's answer opens his chat
		befriend(dave, ann);
		sendFrom(daveDevice, dave, n("Dave"), ann, 1003, "y");
		sendFrom(fayDevice, fay, n("Fay"), ann, 1003, "n");
		// Erin was withdrawn and Fay's "n" drops her, so only accepted friends remain.
		await(() -> shown(list).equals(Arrays.asList("[Phone contacts]", "[Friends]", n("Bob"), n("Dave"))));
		contacts.findViewById(R.id.contacts_main_top_tab_one).performClick();
		tap((AbsListView) contacts.findViewById(R.id.message_listview).findViewById(android.R.id.list), n("Dave"));
		Intent chat = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(dave, chat.getStringExtra("other_side_id"));
	}

	/** FRI-6 answer requests from the messages page: Bob's accepted, Cyril's declined; each learns it on his device. */
	@Test
	public void requestsAreAcceptedOrDeclined() throws Exception {
		String phone = TestBackend.newPhone();
		String ann = TestBackend.registerWithProfile(phone, "pw", n("Ann"));
		String bob = TestBackend.registerWithProfile(TestBackend.newPhone(), "pw", n("Bob"));
		String cy = TestBackend.registerWithProfile(TestBackend.newPhone(), "pw", n("Cyril"));
		XMPPTCPConnection bobDevice = device(bob), cyDevice = device(cy);
		PacketCollector toBob = bobDevice.createPacketCollector(
				new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat));
		PacketCollector toCy = cyDevice.createPacketCollector(
				new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat));
		login(phone);
		TestBackend.startChat();
		ContactsMainActivity contacts = contactsTab(new Intent());
		AbsListView messages = (AbsListView) contacts.findViewById(R.id.message_listview)
				.findViewById(android.R.id.list);
		sendFrom(bobDevice, bob, n("Bob"), ann, 1002, "");
		sendFrom(cyDevice, cy, n("Cyril"), ann, 1002, "");
		await(() -> row(messages, n("Bob")) != null && row(messages, n("Cyril")) != null);

		tap(messages, n("Bob"));
		answer(R.string.btn_agree);
		awaitToast(R.string.toast_add_friend_success);
		await(() -> row(messages, n("Bob")) == null);
		// The local database holds type 0 friends; Bob is the only one.
		assertEquals(1, new FriendOperate().queryByType(context, 0).size());
		assertEquals("0/0", serverRelation(ann, bob));
		assertEquals("0/0", serverRelation(bob, ann));
		JSONObject receipt = received(toBob);
		assertEquals(1003, receipt.getInt("message_type"));
		assertEquals("y", receipt.getString("content"));

		tap(messages, n("Cyril"));
		answer(R.string.btn_refuse);
		// A decline removes the request from the messages page without a toast being waited for.
		await(() -> row(messages, n("Cyril")) == null);
		receipt = received(toCy);
		assertEquals("n", receipt.getString("content"));
		assertNull(serverRelation(cy, ann));
		assertFalse(new FriendOperate().isFriend(context, cy));
		// both requests are gone from Ann's deferred messages
		assertEquals("[]", new JSONObject(NetConnection.getInstance()
				.request("/message/unread_msg.php", HttpMethod.GET, "userid", ann))
				.getJSONObject("data").getJSONArray("messages").toString());
	}

	/** FRI-10 shield a friend and block a stranger from their conversations; what they send later is dropped. */
	@Test
	public void shieldedAndBlockedConversationsStaySilent() throws Exception {
		String phone = TestBackend.newPhone();
		String ann = TestBackend.registerWithProfile(phone, "pw", n("Ann"));
		String bob = TestBackend.registerWithProfile(TestBackend.newPhone(), "pw", n("Bob"));
		String cy = TestBackend.registerWithProfile(TestBackend.newPhone(), "pw", n("Cyril"));
		String dan = TestBackend.registerWithProfile(TestBackend.newPhone(), "pw", n("Dan"));
		befriend(bob, ann);
		befriend(cy, ann);
		XMPPTCPConnection bobDevice = device(bob), cyDevice = device(cy), danDevice = device(dan);
		login(phone);
		TestBackend.startChat();
		ContactsMainActivity contacts = contactsTab(new Intent());
		friendsPage(contacts);
		contacts.findViewById(R.id.contacts_main_top_tab_one).performClick();
		AbsListView messages = (AbsListView) contacts.findViewById(R.id.message_listview)
				.findViewById(android.R.id.list);
		// Dan is never befriended, so he writes as a stranger.
		sendFrom(bobDevice, bob, n("Bob"), ann, 1000, "hi Ann");
		sendFrom(danDevice, dan, n("Dan"), ann, 1000, "hello");
		await(() -> row(messages, n("Bob")) != null && row(messages, n("Dan")) != null);

		longPress(messages, n("Bob"));
		answer(R.string.shield);
		awaitToast(R.string.toast_shield_friend_succ);
		// Shielding also removes the conversation from the messages page.
		await(() -> row(messages, n("Bob")) == null);
		assertEquals("0/1", serverRelation(ann, bob));
		longPress(messages, n("Dan"));
		answer(R.string.block);
		await(() -> row(messages, n("Dan")) == null);
		// Block is stored as type 0, status 2, and shield as status 1.
		assertEquals("0/2", serverRelation(ann, dan));

		sendFrom(bobDevice, bob, n("Bob"), ann, 1000, "still there?");
		sendFrom(danDevice, dan, n("Dan"), ann, 1000, "again");
		// Cyril is sent last. His row appearing shows delivery works, and the 500 ms after it
		// gives the earlier two messages time to show if they were not dropped.
		sendFrom(cyDevice, cy, n("Cyril"), ann, 1000, "hey");
		await(() -> row(messages, n("Cyril")) != null);
		Thread.sleep(500);
		assertNull(row(messages, n("Bob")));
		assertNull(row(messages, n("Dan")));
	}

	/** FRI-9 the shielded list (unshield, delete) and the blocked list (unblock), from the settings. */
	@Test
	public void shieldAndBlockListsLiftOrDelete() throws Exception {
		String phone = TestBackend.newPhone();
		String ann = TestBackend.registerWithProfile(phone, "pw", n("Ann"));
		String bob = TestBackend.registerWithProfile(TestBackend.newPhone(), "pw", n("Bob"));
		String cy = TestBackend.registerWithProfile(TestBackend.newPhone(), "pw", n("Cyril"));
		String dan = TestBackend.registerWithProfile(TestBackend.newPhone(), "pw", n("Dan"));
		befriend(bob, ann);
		befriend(cy, ann);
		login(phone);
		// Bob and Cyril shielded, the stranger Dan blocked (FRI-10), then the list refreshed (FRI-1)
		for (String[] op : new String[][] {{bob, "1"}, {cy, "1"}, {dan, "2"}}) {
			DeleteFriendTask task = new DeleteFriendTask(null, null);
			task.execute(ann, op[0], op[1]);
			TestBackend.finish(task);
		}
		// The refresh brings these relations into the local database that the settings lists read.
		friendsPage(contactsTab(new Intent()));

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_rl_shield).performClick();
		ShieldActivity shielded = Robolectric
				.buildActivity(ShieldActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
		AbsListView list = (AbsListView) shielded.findViewById(R.id.shield_lv_list);
		TextView title = shielded.findViewById(R.id.actionbar_title);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(context.getString(R.string.setting_shield), title.getText().toString());
		tap(list, n("Bob"));
		answer(R.string.unshield);
		awaitToast(R.string.dialog_unshield_friend_success);
		await(() -> row(list, n("Bob")) == null);
		tap(list, n("Cyril"));
		// Deleting from the shielded list removes the relation entirely, unlike unshielding.
		answer(R.string.delete);
		await(() -> row(list, n("Cyril")) == null);
		assertEquals("0/0", serverRelation(ann, bob));
		assertNull(serverRelation(ann, cy));
		assertEquals(1, new FriendOperate().queryByType(context, 0).size());

		setting.findViewById(R.id.setting_rl_block).performClick();
		ShieldActivity blocked = Robolectric
				.buildActivity(ShieldActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
		AbsListView blockList = (AbsListView) blocked.findViewById(R.id.shield_lv_list);
		tap(blockList, n("Dan"));
		answer(R.string.unblock);
		// Unblocking shows the same toast as unshielding.
		awaitToast(R.string.dialog_unshield_friend_success);
		await(() -> row(blockList, n("Dan")) == null);
		assertNull(serverRelation(ann, dan));
		assertFalse(new FriendOperate().isFriend(context, dan));
	}

	/** Stands in for the phone's contacts provider: one contact, whose number the test sets. */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * This is set by the test before the provider is registered. Every query returns this one
		 * row, whatever the uri, projection or selection.
		 */
		static String number;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
			cursor.addRow(new Object[] {number});
			return cursor;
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

	/** FRI-8 (= ACC-7) the phone's contacts matched after sign-up show in the "Phone contacts" group. */
	@Test
	public void matchedPhoneContactsFillTheContactsGroup() throws Exception {
		String phone = TestBackend.newPhone(), carolPhone = TestBackend.newPhone();
		TestBackend.registerWithProfile(phone, "pw", n("Ann"));
		TestBackend.registerWithProfile(carolPhone, "pw", n("Carol"));
		// The stored number is this one with a leading "+", yet the match still finds Carol.
		PhoneContacts.number = "+" + carolPhone;
		// The provider is registered under the contacts authority, so the app's contact queries
		// reach it.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		login(phone);

		BatchContactsActivity batch = Robolectric.buildActivity(BatchContactsActivity.class).setup().get();
		batch.findViewById(R.id.batch_contacts_btn).performClick();
		Intent next = shadowOf(batch).getNextStartedActivity();
		// The flag marks the start after sign-up, which the main screen receives below.
		assertTrue(next.getBooleanExtra("is_regist", false));
		// the friends page comes first after sign-up
		ExpandableListView list = ((PullToRefreshExpandableListView) contactsTab(next)
				.findViewById(R.id.friend_listview)).getRefreshableView();
		await(() -> row(list, n("Carol")) != null);
		assertEquals(Arrays.asList("[Phone contacts]", n("Carol"), "[Friends]"), shown(list));
		assertEquals(context.getString(R.string.add),
				((TextView) main.findViewById(R.id.actionbar_right_text)).getText().toString());
	}

	/** FRI-11, FRI-12 have no screen: random strangers and suggested friends (friends of friends) when called. */
	@Test
	public void strangersAndSuggestedFriendsAreServed() throws Exception {
		String ann = TestBackend.registerWithProfile(TestBackend.newPhone(), "pw", n("Ann"));
		String bob = TestBackend.registerWithProfile(TestBackend.newPhone(), "pw", n("Bob"));
		String cy = TestBackend.registerWithProfile(TestBackend.newPhone(), "pw", n("Cyril"));
		befriend(bob, ann);
		// Cyril is Bob's friend but not Ann's, so he is the one friend of a friend to suggest.
		// Bob, already her friend, is not.
		befriend(cy, bob);

		AtomicReference<List<GroupMember>> suggested = new AtomicReference<List<GroupMember>>();
		InferFriendTask infer = new InferFriendTask(suggested::set, null);
		infer.execute(ann);
		TestBackend.finish(infer);
		assertEquals(1, suggested.get().size());
		assertEquals(cy, suggested.get().get(0).getUserid());
		assertEquals(n("Cyril"), suggested.get().get(0).getNickname());

		AtomicReference<List<Stranger>> strangers = new AtomicReference<List<Stranger>>();
		RandomStrangerTask random = new RandomStrangerTask(strangers::set, null);
		random.execute();
		TestBackend.finish(random);
		// This test alone registers three accounts, so at least three strangers exist. The upper
		// bound is 20.
		assertTrue(strangers.get().size() >= 3);
		assertTrue(strangers.get().size() <= 20);
		for (Stranger stranger : strangers.get()) {
			assertFalse(stranger.getUserid().isEmpty()); // other tests' accounts may have no nickname yet
		}
	}
}
