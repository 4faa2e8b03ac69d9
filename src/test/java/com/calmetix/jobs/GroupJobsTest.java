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
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetix.R;
import com.calmetix.TestBackend;
import com.calmetix.activity.AlbumActivity;
import com.calmetix.activity.BlogActivity;
import com.calmetix.activity.ChatActivity;
import com.calmetix.activity.ContactsMainActivity;
import com.calmetix.activity.CreateGroupActivity;
import com.calmetix.activity.GroupEditActivity;
import com.calmetix.activity.GroupInfoActivity;
import com.calmetix.activity.InviteMemberActivity;
import com.calmetix.activity.MainActivity;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.center.FriendCenter;
import com.calmetix.center.GroupCenter;
import com.calmetix.db.FriendOperate;
import com.calmetix.db.GroupOperate;
import com.calmetix.db.MessageOperate;
import com.calmetix.entity.Friend;
import com.calmetix.entity.Group;
import com.calmetix.entity.GroupMember;
import com.calmetix.entity.Message;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;
import com.calmetix.task.AddFriendTask;
import com.calmetix.task.JoinGroupTask;
import com.calmetix.task.LoginTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.xdata.Form;
import org.json.JSONArray;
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

/**
 * The group jobs (GRP-1…10) through the screens: the app's account (Ann) against the backend
 * replacement and prosody, a friend (Bob) on his own device (a raw chat connection plus the tasks).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private String annPhone, ann, bob;
	private XMPPTCPConnection bobDevice;
	private IXmppManager chat;
	private MainActivity main;
	/** One-to-one messages that reached Bob's device, as the app's JSON. */
	private final List<Message> toBob = new CopyOnWriteArrayList<Message>();

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		skipKeptRooms();
		// The ActivityManager shadow reports the app's main screen as the top task for code that
		// asks for running tasks.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(context, MainActivity.class.getName());
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
		annPhone = TestBackend.newPhone();
		ann = TestBackend.registerWithProfile(annPhone, "pw", "Ann");
		bob = TestBackend.registerWithProfile(TestBackend.newPhone(), "pw", "Bob");
		// login waits until the friends table is not empty, so every test needs Ann to have a
		// friend before she signs in.
		befriend(ann, bob);
	}

	@After
	public void tearDown() throws Exception {
		if (bobDevice != null) {
			// XmppManagerImpl.login waits up to 40 s for the first IQ after signing in, holding the lock
			// the next test's startChat needs; a ping to Ann's app is such an IQ.
			PingManager.getInstanceFor(bobDevice).ping(ann + "@127.0.0.1/Smack");
			bobDevice.disconnect();
		}
		TestBackend.stopChat();
	}

	/**
	 * The backend numbers groups g1, g2, … afresh in each JVM, while prosody keeps the rooms (and the
	 * tombstones of destroyed ones) of earlier runs on the same machine (CI starts it fresh). Once per
	 * JVM, spare groups are made until the numbers go past the last room prosody knows.
	 */
	private static void skipKeptRooms() throws Exception {
		// The system property lives for the whole JVM, so later test instances skip the scan.
		if (System.getProperty("calmetix.grp_rooms_skipped") != null) {
			return;
		}
		System.setProperty("calmetix.grp_rooms_skipped", "y");
		String owner = TestBackend.register(TestBackend.newPhone(), "pw");
		XMPPTCPConnection look = signIn(owner, null);
		int last = 0;
		// The bound rises with every kept room found, so the scan stops only after 20 free names
		// in a row past the last kept one. With g3 and g17 kept, last ends at 17 and names run up
		// to g37.
		for (int n = 1; n <= last + 20; n++) {
			if (roomKept(look, "g" + n)) {
				last = n;
			}
		}
		look.disconnect();
		// Each create takes the backend's next number, and "g17" minus its first character gives
		// 17. Spares are made until the returned number reaches last, so the tests' own groups get
		// numbers past every kept room. The loop always makes at least one spare, even when last
		// is 0.
		while (Integer.parseInt(server("/group/create_group.php", "userid", owner, "group_name", "spare",
				"group_headpic", "").getString("groupId").substring(1)) < last) {
			// one more spare
		}
	}

	/** Whether prosody has that room or its tombstone: a free name makes a new room, gone as we leave it. */
	private static boolean roomKept(XMPPTCPConnection look, String groupId) throws Exception {
		MultiUserChat room = new MultiUserChat(look, groupId + "@muc.127.0.0.1");
		try {
			room.create("look");
			room.leave();
			return false;
		} catch (XMPPException.XMPPErrorException | SmackException taken) {
			return true;
		}
	}

	// ---- the people ---------------------------------------------------------------------------

	/** a asks, b agrees: friends on the server both ways. */
	private static void befriend(String a, String b) throws Exception {
		// a's request goes through the backend first; then the task, run with (b, a), is b
		// agreeing to it.
		TestBackend.send(a, b, 1002, "add me", "");
		AddFriendTask add = new AddFriendTask(null, null);
		add.execute(b, a);
		TestBackend.finish(add);
	}

	/** Ann signs in, her friends list is loaded as the friends page loads it, and the chat service runs. */
	private void login(String phone) throws Exception {
		LoginTask task = new LoginTask(context, null, null);
		task.execute(phone, "pw", "0");
		TestBackend.finish(task);
		new FriendCenter(context).refreshFriendList();
		await(() -> !new FriendOperate().queryAll(context).isEmpty());
		chat = TestBackend.startChat();
	}

	/** Bob's own device: signed in to prosody, keeping the one-to-one messages he gets. */
	private void bobDevice() throws Exception {
		bobDevice = signIn(bob, packet -> {
			try {
				// This runs on Smack's thread while bobGets reads toBob on the test thread. The
				// copy-on-write list lets that reader iterate while this adds.
				toBob.add(new Message().parserXmpp(((org.jivesoftware.smack.packet.Message) packet).getBody()));
			} catch (Exception notJson) {
				// not an app message
			}
		});
	}

	/** A device signed in to prosody with the app's fixed chat password, handing its chats to the listener. */
	private static XMPPTCPConnection signIn(String userid, PacketListener chats) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPTCPConnection device = new XMPPTCPConnection(config);
		device.connect();
		try {
			AccountManager.getInstance(device).createAccount(userid, "<DEFAULT_PASSWORD>");
		} catch (XMPPException.XMPPErrorException alreadyThere) {
			// an account left by an earlier run logs in all the same
		}
		if (chats != null) {
			// Only chat-type stanzas reach the listener, so the room's groupchat traffic never
			// lands in toBob. The listener is added before login so that messages delivered right
			// after sign-in are not missed.
			device.addPacketListener(chats, new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat));
		}
		device.login(userid, "<DEFAULT_PASSWORD>");
		return device;
	}

	/** The first message of that type Bob's device got (waits up to 20 s). */
	private Message bobGets(int type) throws Exception {
		// 200 rounds of 100 ms is 20 s. Idling after each sleep lets main-looper work posted by
		// background replies run. Earlier messages stay in toBob, so a second call for the same
		// type returns the first one.
		for (int i = 0; i < 200; i++) {
			for (Message m : toBob) {
				if (m.getMessageType() == type) {
					return m;
				}
			}
			Thread.sleep(100);
			idle();
		}
		throw new AssertionError("no message " + type + " reached Bob");
	}

	// ---- the screens --------------------------------------------------------------------------

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private interface Condition {
		boolean holds() throws Exception;
	}

	/** Polls (idling the main looper) until the condition holds, up to 20 s. */
	private static void await(Condition condition) throws Exception {
		// The looper is idled before the first check, so work that is already posted counts before
		// any waiting.
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.holds()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	private static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	private static String text(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		assertNotNull("no screen started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The activity that a screen started last. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		return start(cls, shadowOf(from).getNextStartedActivity());
	}

	/** The main screen (kept in main) and its contacts tab, returned with the groups page shown. */
	private ContactsMainActivity groupsPage() {
		main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
		// The contacts screen is built from the intent of the tab tagged "main_btn_contact", not
		// taken from the tab host.
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("main_btn_contact")).getContentAsIntent();
		ContactsMainActivity contacts = Robolectric.buildActivity(ContactsMainActivity.class, tab).setup().get();
		// The third top tab is the groups page.
		contacts.findViewById(R.id.contacts_main_top_tab_three).performClick();
		idle();
		return contacts;
	}

	private static PullToRefreshListView groupList(FragmentActivity contacts) {
		for (Fragment f : contacts.getSupportFragmentManager().getFragments()) {
			if (f.getView() != null && f.getView().findViewById(R.id.group_listview) != null) {
				return (PullToRefreshListView) f.getView().findViewById(R.id.group_listview);
			}
		}
		throw new AssertionError("no groups page");
	}

	/** Pulls the list down by a thumb's length and lets go. */
	private static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		// Each move is 60 dp, converted to pixels by the display density. At density 1.5 the
		// finger goes from y 10 to 100 to 190, 180 px in all, with events 50 ms apart.
		float step = 60 * list.getResources().getDisplayMetrics().density;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10 + step, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 10 + 2 * step, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 10 + 2 * step, 0));
		idle();
	}

	/** The names the list rows show. */
	private static String rows(AbsListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// With a null convertView each row is built fresh from the adapter, whatever is laid
			// out on screen.
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.group_tv_nickname);
			// Each name is followed by ';', so one group reads "Hikers;" and an empty list reads
			// "".
			names.append(name.getText()).append(';');
		}
		return names.toString();
	}

	/** A picture the album would hand back after cropping. */
	private File picture(String name) throws Exception {
		File file = new File(context.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A real 8×8 JPEG at quality 80, so the upload has an actual image file to send.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		return file;
	}

	/** What the backend replacement answers, as JSON data. */
	private static JSONObject server(String path, String... params) throws Exception {
		return new JSONObject(NetConnection.getInstance().request(path, HttpMethod.GET, params)).getJSONObject("data");
	}

	/** Ann's group made as the "create" screen makes it (server, room, local row). */
	private Group annCreates(String name) throws Exception {
		Group group = new Group();
		group.setName(name);
		// The owner value set here is the one checked again after the reload from the server.
		group.setOwner(1);
		new GroupCenter(context).createGroup(group, chat, null);
		// The id is set only once the server answers, so the wait covers both the id and the local
		// row.
		await(() -> group.getId() != null && new GroupOperate().isExistGroup(context, group.getId()));
		return group;
	}

	/** Bob accepts an invitation on his device: the server's join, then the room. */
	private MultiUserChat bobJoins(String groupId) throws Exception {
		JoinGroupTask join = new JoinGroupTask(null, null);
		join.execute(bob, groupId);
		TestBackend.finish(join);
		MultiUserChat room = new MultiUserChat(bobDevice, groupId + "@muc.127.0.0.1");
		// With no history replayed, said only sees what is said after Bob joins.
		DiscussionHistory none = new DiscussionHistory();
		none.setMaxStanzas(0);
		room.join(bob, null, none, 10000);
		return room;
	}

	/** The next text said in the room, as the app's message. */
	private static Message said(MultiUserChat room) throws Exception {
		// Stanzas without a body are skipped. This tries up to 10 stanzas, each waiting up to 10
		// s.
		for (int i = 0; i < 10; i++) {
			org.jivesoftware.smack.packet.Message got = room.nextMessage(10000);
			if (got != null && got.getBody() != null) {
				return new Message().parserXmpp(URLDecoder.decode(got.getBody(), "UTF-8"));
			}
		}
		throw new AssertionError("nothing said in the room");
	}

	/** Taps the group's row on the groups page; returns the details screen it opens. */
	private GroupInfoActivity openGroup(ContactsMainActivity contacts, int row) {
		ListView list = groupList(contacts).getRefreshableView();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return next(contacts, GroupInfoActivity.class);
	}

	/** Long-presses a row or grid cell, as the finger would. */
	private static void longPress(AbsListView list, int position) {
		// The long-click listener is called directly, with the row's own view and its position as
		// the id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list),
				position, position);
		idle();
	}

	/** The item of the open bottom sheet (ListDialog) that shows the given text, or null. */
	private static View sheetItem(int textId) {
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_ll_contanier);
		for (int i = 0; i < items.getChildCount(); i++) {
			View item = items.getChildAt(i);
			if (item instanceof TextView && ((TextView) item).getText().toString().equals(text(textId))) {
				return item;
			}
		}
		return null;
	}

	private static void sheet(int textId) {
		sheetItem(textId).performClick();
		idle();
	}

	/** Confirms the open reminder dialog (CustomDialog), after checking its question. */
	private static void confirm(int questionId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(text(questionId), ((TextView) dialog.findViewById(R.id.dialog_custom_tv_message)).getText().toString());
		dialog.findViewById(R.id.dialog_custom_btn_confirm).performClick();
		idle();
	}

	/**
	 * Members are found by userid because the grid's order is not fixed. This returns -1 when the
	 * member is absent.
	 */
	private static int memberIndex(GridView grid, String userid) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((GroupMember) grid.getAdapter().getItem(i)).getUserid().equals(userid)) {
				return i;
			}
		}
		return -1;
	}

	// ---- the jobs -----------------------------------------------------------------------------

	/** GRP-2 from the groups page's "create" button, then GRP-1: the list shows it and a pull reloads it. */
	@Test
	public void createGroupWithAFriendAndAPictureThenListIt() throws Exception {
		login(annPhone);
		bobDevice();
		ContactsMainActivity contacts = groupsPage();
		TextView create = (TextView) main.findViewById(R.id.actionbar_right_text);
		assertEquals(text(R.string.create), create.getText().toString());
		create.performClick();
		CreateGroupActivity screen = next(main, CreateGroupActivity.class);
		idle();

		// no name: nothing happens
		screen.findViewById(R.id.actionbar_right_text).performClick();
		idle();
		assertFalse(screen.isFinishing());
		assertNull("no loading dialog", ShadowDialog.getLatestDialog());

		// the head picture from the album (operate code 1 = cropped head)
		screen.findViewById(R.id.create_group_iv_headpic).performClick();
		sheet(R.string.photo_album);
		Intent album = shadowOf(screen).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(1, album.getIntExtra("operate_code", 0));
		shadowOf(screen).receiveResult(album, Activity.RESULT_OK,
				new Intent().putExtra("clip_path", picture("head.jpg").getPath()));

		((TextView) screen.findViewById(R.id.create_group_et_name)).setText("Hikers");
		ListView friends = (ListView) screen.findViewById(R.id.create_group_listview);
		// In this test Bob is Ann's only friend, so he is the only row offered.
		assertEquals(1, friends.getAdapter().getCount());
		View row = friends.getAdapter().getView(0, null, friends);
		friends.performItemClick(row, 0, 0);
		screen.findViewById(R.id.actionbar_right_text).performClick();
		await(screen::isFinishing);
		assertEquals(text(R.string.toast_create_group_succ), lastToast());

		// the server has the group with its picture, Bob is invited (1005 with the group id)
		JSONArray groups = server("/group/group_list.php", "userid", ann).getJSONArray("groups");
		assertEquals(1, groups.length());
		String groupId = groups.getJSONObject(0).getString("group_id");
		assertEquals("Hikers", groups.getJSONObject(0).getString("group_name"));
		assertTrue(groups.getJSONObject(0).getString("group_headpic").length() > 0);
		Message invite = bobGets(1005);
		assertEquals("Hikers", invite.getContent());
		assertEquals(groupId, invite.getExpandPar());

		// GRP-1: the groups page shows it at once, and a pull reloads it from the server
		PullToRefreshListView list = groupList(contacts);
		assertEquals("Hikers;", rows(list.getRefreshableView()));
		// With the local table emptied, the rows after the pull can only come from the server.
		new GroupOperate().clearTable(context);
		pull(list);
		await(() -> !list.isRefreshing());
		assertEquals("Hikers;", rows(list.getRefreshableView()));
		assertEquals(1, new GroupOperate().queryAll(context).get(0).getOwner());
	}

	/**
	 * GRP-3 (details), GRP-5 (invite two friends, cancel one), Bob accepts, GRP-3 again (two members),
	 * then GRP-4 (blank name ignored, new name and picture back on the details screen).
	 */
	@Test
	public void ownerInvitesCancelsAndEditsTheGroup() throws Exception {
		String carlPhone = TestBackend.newPhone();
		String carl = TestBackend.registerWithProfile(carlPhone, "pw", "Carl");
		befriend(ann, carl);
		login(annPhone);
		bobDevice();
		Group group = annCreates("Hikers");
		ContactsMainActivity contacts = groupsPage();
		GroupInfoActivity info = openGroup(contacts, 0);
		await(() -> text(info, R.id.activity_group_info_tv_count).equals("(1)"));
		assertEquals("Hikers", text(info, R.id.activity_group_info_tv_name_value));
		assertEquals(group.getId(), text(info, R.id.activity_group_info_tv_id_value));
		assertEquals(View.VISIBLE, info.findViewById(R.id.actionbar_right_text).getVisibility());

		// GRP-5: both friends are offered; tick both and invite
		info.findViewById(R.id.activity_group_info_rl_invite).performClick();
		InviteMemberActivity invite = next(info, InviteMemberActivity.class);
		ListView offered = (ListView) invite.findViewById(R.id.activity_invite_member_lv_members);
		await(() -> offered.getAdapter() != null);
		// Bob and Carl, both befriended before login.
		assertEquals(2, offered.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			offered.getAdapter().getView(i, null, offered).findViewById(R.id.invite_member_cb_select).performClick();
		}
		invite.findViewById(R.id.actionbar_right_text).performClick();
		assertTrue(invite.isFinishing());
		assertEquals(group.getId(), bobGets(1005).getExpandPar());
		await(() -> pendingInvites(group.getId()).length() == 2);

		// the two now wait with a "cancel" button; cancelling Carl's leaves only Bob invited
		info.findViewById(R.id.activity_group_info_rl_invite).performClick();
		InviteMemberActivity again = next(info, InviteMemberActivity.class);
		ListView pending = (ListView) again.findViewById(R.id.activity_invite_member_lv_members);
		await(() -> pending.getAdapter() != null);
		for (int i = 0; i < pending.getAdapter().getCount(); i++) {
			View row = pending.getAdapter().getView(i, null, pending);
			assertEquals(View.VISIBLE, row.findViewById(R.id.invite_member_btn_cancle).getVisibility());
			// Carl is matched by userid since the order of the pending rows is not fixed.
			if (((Friend) pending.getAdapter().getItem(i)).getUserid().equals(carl)) {
				row.findViewById(R.id.invite_member_btn_cancle).performClick();
			}
		}
		await(() -> pendingInvites(group.getId()).length() == 1);
		assertEquals(bob, pendingInvites(group.getId()).getJSONObject(0).getString("friend_id"));

		// Bob accepts on his device: the details now count two members
		bobJoins(group.getId());
		// The first details screen keeps the count it loaded; a new one built from the same intent
		// loads the members again.
		GroupInfoActivity fresh = Robolectric.buildActivity(GroupInfoActivity.class, info.getIntent()).setup().get();
		await(() -> text(fresh, R.id.activity_group_info_tv_count).equals("(2)"));

		// GRP-4: a blank name is ignored; a new name and picture come back to the details screen
		fresh.findViewById(R.id.actionbar_right_text).performClick();
		Intent toEdit = shadowOf(fresh).getNextStartedActivity();
		GroupEditActivity edit = start(GroupEditActivity.class, toEdit);
		EditText name = (EditText) edit.findViewById(R.id.activity_group_edit_et_name);
		assertEquals("Hikers", name.getText().toString());
		// A name of only spaces counts as blank, so the screen must stay open.
		name.setText("   ");
		edit.findViewById(R.id.actionbar_right_text).performClick();
		idle();
		assertFalse(edit.isFinishing());
		edit.findViewById(R.id.activity_group_edit_iv_head).performClick();
		Intent album = shadowOf(edit).getNextStartedActivity();
		assertEquals(1, album.getIntExtra("operate_code", 0));
		shadowOf(edit).receiveResult(album, Activity.RESULT_OK,
				new Intent().putExtra("clip_path", picture("new-head.jpg").getPath()));
		name.setText("Hill walkers");
		edit.findViewById(R.id.actionbar_right_text).performClick();
		await(edit::isFinishing);
		// Robolectric does not hand results back by itself, so the edit screen's result is
		// delivered to the details screen by hand.
		shadowOf(fresh).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Hill walkers", text(fresh, R.id.activity_group_info_tv_name_value));
		Group stored = new GroupOperate().queryAll(context).get(0);
		assertEquals("Hill walkers", stored.getName());
		JSONObject onServer = server("/group/group_list.php", "userid", ann).getJSONArray("groups").getJSONObject(0);
		assertEquals("Hill walkers", onServer.getString("group_name"));
		// Both head pictures go through Group's parser so the same field is compared.
		assertEquals(stored.getHeadpic(), new Group().parserToObj(onServer.toString()).getHeadpic());
	}

	private JSONArray pendingInvites(String groupId) throws Exception {
		return server("/group/invite_members.php", "userid", ann, "group_id", groupId).getJSONArray("inviteFriends");
	}

	/**
	 * GRP-7 (group chat both ways), GRP-10 (group blog), GRP-6 (mute, then remove a member), and GRP-8
	 * for the owner: dissolving tells the member and the server.
	 */
	@Test
	public void ownerChatsMutesRemovesAndDissolves() throws Exception {
		login(annPhone);
		bobDevice();
		Group group = annCreates("Hikers");
		MultiUserChat room = bobJoins(group.getId());
		ContactsMainActivity contacts = groupsPage();
		GroupInfoActivity info = openGroup(contacts, 0);
		await(() -> text(info, R.id.activity_group_info_tv_count).equals("(2)"));

		// GRP-7: Ann writes in the room, Bob answers
		info.findViewById(R.id.activity_group_info_tv_send_msg).performClick();
		ChatActivity chatScreen = next(info, ChatActivity.class);
		((EditText) chatScreen.findViewById(R.id.chat_bottom_et_input)).setText("hello hikers");
		chatScreen.findViewById(R.id.chat_bottom_btn_ok).performClick();
		Message heard = said(room);
		assertEquals("hello hikers", heard.getContent());
		assertEquals(1001, heard.getMessageType());
		assertEquals(ann, heard.getGroupMemberId());
		Message answer = new Message(group.getId(), "Hikers", "", 1001, 1, "hi Ann", true, "");
		answer.setGroupMemberId(bob);
		answer.setGroupMemberName("Bob");
		answer.setGroupMemberHeadpic("");
		answer.setRecordUserId(group.getId());
		// The nanoTime suffix gives each run's message a different mark.
		answer.setMark("m" + System.nanoTime());
		// The room body is URL-encoded here because said, like the app's room reader, decodes it.
		room.sendMessage(URLEncoder.encode(answer.toXmppString(), "UTF-8"));
		await(() -> contents(group.getId()).contains("hi Ann"));
		assertTrue(contents(group.getId()).contains("hello hikers"));

		// GRP-10: the chat's right button opens the group's blog
		chatScreen.findViewById(R.id.actionbar_right_text).performClick();
		Intent blog = shadowOf(chatScreen).getNextStartedActivity();
		assertEquals(BlogActivity.class.getName(), blog.getComponent().getClassName());
		assertEquals(2, blog.getIntExtra("classify", 0));

		// GRP-6: mute Bob (he is told "1" for this group), the menu then offers to let him speak
		GridView members = (GridView) info.findViewById(R.id.activity_group_info_gv_members);
		// Bob's cell is looked up by userid each time, because the grid can change between
		// presses.
		longPress(members, memberIndex(members, bob));
		sheet(R.string.group_prohibit_speak);
		Message mute = bobGets(1018);
		assertEquals("1", mute.getContent());
		assertEquals(group.getId(), mute.getExpandPar());
		// Once Bob is muted, the same menu must offer to let him speak.
		longPress(members, memberIndex(members, bob));
		assertNotNull(sheetItem(R.string.group_allowed_speak));
		sheet(R.string.group_remove_member);
		assertEquals(group.getId(), bobGets(1011).getExpandPar());
		// Bob's cell is gone from the grid once he is removed.
		assertEquals(-1, memberIndex(members, bob));

		// GRP-8: Ann dissolves it from the groups page
		longPress(groupList(contacts).getRefreshableView(), 0);
		confirm(R.string.dialog_drop_group);
		assertEquals(group.getId(), bobGets(1021).getExpandPar());
		await(() -> new GroupOperate().queryAll(context).isEmpty());
		// Bob's own group list on the server is empty after the dissolve.
		assertEquals(0, server("/group/group_list.php", "userid", bob).getJSONArray("groups").length());
		assertEquals("", rows(groupList(contacts).getRefreshableView()));
	}

	private List<String> contents(String sessionId) {
		List<String> said = new ArrayList<String>();
		for (Message m : new MessageOperate().queryChatRecord(context, sessionId)) {
			said.add(m.getContent());
		}
		return said;
	}

	/**
	 * GRP-9 on Ann's side: Bob's invitation waits in her messages, she agrees; Bob mutes her, so her
	 * group chat refuses to send (GRP-7's check); then she leaves the group (GRP-8).
	 */
	@Test
	public void memberAcceptsInvitationIsMutedAndLeaves() throws Exception {
		bobDevice();
		JSONObject made = new JSONObject(NetConnection.getInstance().request("/group/create_group.php",
				HttpMethod.POST, "userid", bob, "group_name", "Climbers", "group_headpic", "")).getJSONObject("data");
		String groupId = made.getString("groupId");
		MultiUserChat room = new MultiUserChat(bobDevice, groupId + "@muc.127.0.0.1");
		room.create(bob);
		// A room made with create stays locked until its configuration is submitted; an empty
		// submit form accepts the defaults, so Ann can join.
		room.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
		// The invitation is stored by the backend before Ann signs in, so it must arrive through
		// sign-in.
		TestBackend.send(bob, ann, 1005, "Climbers", groupId);
		login(annPhone);

		// the invitation is fetched at sign-in and waits on the messages page
		ContactsMainActivity contacts = groupsPage();
		contacts.findViewById(R.id.contacts_main_top_tab_one).performClick();
		ListView messages = null;
		for (Fragment f : contacts.getSupportFragmentManager().getFragments()) {
			if (f.getView() != null && f.getView().findViewById(R.id.message_listview) != null) {
				messages = ((PullToRefreshListView) f.getView().findViewById(R.id.message_listview)).getRefreshableView();
			}
		}
		// A final copy of messages is needed because the lambdas below cannot capture a reassigned
		// local.
		ListView inbox = messages;
		String invitation = text(R.string.message_request_add_group) + "Climbers" + text(R.string.group);
		await(() -> rowSaying(inbox, invitation) >= 0);
		int row = rowSaying(inbox, invitation);
		inbox.performItemClick(inbox.getAdapter().getView(row, null, inbox), row, inbox.getAdapter().getItemId(row));
		confirm(R.string.dialog_whether_agree_group_request);
		await(() -> text(R.string.toast_join_group_succ).equals(lastToast()));
		// Agreeing removes the invitation row from the messages page.
		await(() -> rowSaying(inbox, invitation) < 0);
		assertTrue(new GroupOperate().isExistGroup(context, groupId));
		// Bob and Ann.
		assertEquals(2, server("/group/group_member.php", "group_id", groupId).getJSONArray("members").length());
		// The room count confirms Ann's app joined the room as well as the server's group.
		await(() -> room.getOccupantsCount() == 2);

		// Bob mutes Ann: her app records it on the server and refuses her group message
		Message mute = new Message(bob, "Bob", "", 1018, 1, "1", false, groupId);
		mute.setRecordUserId(ann);
		mute.setGroupMemberId("");
		mute.setMark("mute" + System.nanoTime());
		// One-to-one bodies go out as plain JSON, unlike room bodies, which are URL-encoded (see
		// said and the room answer above).
		ChatManager.getInstanceFor(bobDevice).createChat(ann + "@127.0.0.1", null).sendMessage(mute.toXmppString());
		await(() -> new GroupOperate().queryMemberStatus(context, groupId) == 1);
		JSONObject annAsMember = server("/group/group_list.php", "userid", ann).getJSONArray("groups").getJSONObject(0);
		assertEquals(1, annAsMember.getInt("memberStatus"));
		// Back to the groups page before opening the group's row.
		contacts.findViewById(R.id.contacts_main_top_tab_three).performClick();
		idle();
		GroupInfoActivity info = openGroup(contacts, 0);
		// As a member rather than the owner, Ann is offered neither edit nor invite.
		assertEquals(View.GONE, info.findViewById(R.id.actionbar_right_text).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.activity_group_info_rl_invite).getVisibility());
		info.findViewById(R.id.activity_group_info_tv_send_msg).performClick();
		ChatActivity chatScreen = next(info, ChatActivity.class);
		((EditText) chatScreen.findViewById(R.id.chat_bottom_et_input)).setText("may I?");
		chatScreen.findViewById(R.id.chat_bottom_btn_ok).performClick();
		assertEquals(text(R.string.toast_prohibit_speak), lastToast());
		// A refused message is not stored in the group's chat record.
		assertFalse(contents(groupId).contains("may I?"));

		// GRP-8: she leaves
		longPress(groupList(contacts).getRefreshableView(), 0);
		confirm(R.string.dialog_exit_group);
		await(() -> text(R.string.toast_exit_group_succ).equals(lastToast()));
		assertTrue(new GroupOperate().queryAll(context).isEmpty());
		// Only Bob is left once Ann leaves.
		assertEquals(1, server("/group/group_member.php", "group_id", groupId).getJSONArray("members").length());
		room.leave();
	}

	/** The position of the row whose text ends so (the messages page shows a search bar first). */
	private static int rowSaying(ListView list, String words) {
		// A null adapter gives -1, so a caller's wait keeps polling.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView content = (TextView) row.findViewById(R.id.message_tv_content);
			// Rows without a content view, such as the search bar row, are skipped.
			if (content != null && content.getText().toString().endsWith(words)) {
				return i;
			}
		}
		return -1;
	}
}
