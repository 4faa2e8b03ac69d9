package com.calmetix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.TestBackend;
import com.calmetix.activity.AddNearbyGroupActivity;
import com.calmetix.activity.AlbumActivity;
import com.calmetix.activity.ChatActivity;
import com.calmetix.activity.ContactsMainActivity;
import com.calmetix.activity.DualInfoActivity;
import com.calmetix.activity.MainActivity;
import com.calmetix.activity.NearbyFriendInfoActivity;
import com.calmetix.activity.NearbyGroupRecordActivity;
import com.calmetix.activity.NearbyGroupRecordUpdateActivity;
import com.calmetix.activity.NearbyGroupRequestFriendsActivity;
import com.calmetix.activity.NearbyMainActivity;
import com.calmetix.activity.OptionLocationActivity;
import com.calmetix.activity.OptionMapLocationActivity;
import com.calmetix.activity.SearchNearbyGroupActivity;
import com.calmetix.activity.SearchResultNearbyGroupActivity;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.db.MessageOperate;
import com.calmetix.db.NearbyGroupOperate;
import com.calmetix.entity.Message;
import com.calmetix.entity.NearbyGroup;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;
import com.calmetix.task.AddNearbyLocaleTask;
import com.calmetix.task.CreateNearbyGroupTask;
import com.calmetix.task.NearbyPeoplesTask;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Nearby people and groups (NEAR) through their screens. I am Ann, the app's account; the other account is a raw
 * chat connection plus the backend tasks run as that user. Each test has its own place: all located people are nearby.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {

	/**
	 * The Robolectric application, set in setUp and used for resources, the cache directory,
	 * system services and the local database helpers.
	 */
	private Context context;
	/**
	 * The second account's chat connection; it stays null until device() runs, which is why
	 * tearDown checks it before disconnecting.
	 */
	private XMPPTCPConnection other;

	@Before
	public void setUp() throws Exception {
		// The backend must be up before any helper calls the server or any screen starts a task.
		TestBackend.start();
		context = RuntimeEnvironment.getApplication();
		// With no stored fix, every screen has to locate through the shadowed LocationManager, so
		// the gps() settings of each test decide what it finds.
		MyApplication.mLocationInfo = null; // no fix yet
		// A fake running-task list whose top activity is MainActivity, so any code asking
		// ActivityManager for its running tasks sees the app in front.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(context, MainActivity.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
	}

	@After
	public void tearDown() throws Exception {
		// Stops the app's chat service before the other account disconnects, whether or not the
		// test started chat.
		TestBackend.stopChat();
		if (other != null) {
			other.disconnect();
		}
	}

	/**
	 * Sets the GPS provider on or off and always stores a last known fix at lat/lng, so a test can
	 * switch GPS on later and the screens then find this same fix.
	 */
	private void gps(boolean on, double lat, double lng) {
		ShadowLocationManager lm = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/**
	 * Registers a fresh phone number with password "pw" and the given nickname, returning the
	 * backend's userid.
	 */
	private static String user(String nickname) throws Exception {
		return TestBackend.registerWithProfile(TestBackend.newPhone(), "pw", nickname);
	}

	/**
	 * Registers Ann and makes her the app's current user; only the userid and nickname of
	 * MyApplication.mUser are set here.
	 */
	private static String login() throws Exception {
		String userid = user("Ann");
		MyApplication.mUser.setUserid(userid);
		MyApplication.mUser.setNickname("Ann");
		return userid;
	}

	/** Runs body as that user (the tasks read MyApplication.mUser), then as me again. */
	private static <T> T as(String userid, Callable<T> body) throws Exception {
		// The current id is saved and restored in finally, so a failing body still leaves the app
		// running as the user it had before the call, which need not be Ann.
		String me = MyApplication.mUser.getUserid();
		MyApplication.mUser.setUserid(userid);
		try {
			return body.call();
		} finally {
			MyApplication.mUser.setUserid(me);
		}
	}

	private static void place(String userid, double lat, double lng) throws Exception {
		// Running the nearby-people search as that user is what stores the user's position on the
		// server, so the other accounts can find it later.
		as(userid, () -> {
			NearbyPeoplesTask t = new NearbyPeoplesTask(null, null);
			// The task takes longitude before latitude; the remaining arguments are passed as they
			// stand.
			t.execute(userid, String.valueOf(lng), String.valueOf(lat), "0", "100", "2");
			// Blocks until the task is done, so the position is stored before the caller goes on.
			TestBackend.finish(t);
			return null;
		});
	}

	private static void spot(String userid, String address, double lat, double lng) throws Exception {
		// Stores a place owned by userid straight through the server, with no screen or task; the
		// coordinates are sent as their Double string forms.
		server("/community/add_location.php", "userid", userid, "address", address, "latitude", "" + lat, "longitude", "" + lng);
	}

	private static void join(NearbyGroup g, String userid) throws Exception {
		// Adds the user to the group directly on the server, so the device's local group table
		// only learns of it when a screen loads from the server.
		server("/community/cmt_add_member.php", "cmt_id", g.getId(), "userid", userid);
	}

	private static JSONObject server(String path, String... params) throws Exception {
		// Sends the name/value pairs as a GET request and parses the answer as a JSON object; a
		// non-JSON answer makes the test fail with an exception.
		return new JSONObject(NetConnection.getInstance().request(path, HttpMethod.GET, params));
	}

	private static JSONArray locations(String... query) throws Exception {
		// The query pairs are passed through unchanged, typically userid, latitude and longitude.
		return server("/community/location_list.php", query).getJSONObject("data").getJSONArray("locations");
	}

	private static JSONObject record(String groupId, String viewer) throws Exception {
		// The viewer matters: fields such as status are read for that user, so the same group
		// reports different values to Ann and to Bob.
		return server("/community/cmt_info.php", "cmt_id", groupId, "userid", viewer).getJSONObject("data");
	}

	/** The pending messages of that user in the backend (handed out once). */
	private static String inbox(String userid) throws Exception {
		// Callers match substrings of the array's JSON text, so the field order the backend writes
		// is part of what they rely on.
		return server("/message/unread_msg.php", "userid", userid).getJSONObject("data").getJSONArray("messages").toString();
	}

	private File picture(String name) throws Exception {
		// A real 8x8 JPEG in the cache directory; a second call with the same name overwrites the
		// file.
		File f = new File(context.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** A group of that owner at a new place "<name> place", made with the backend tasks as that user. */
	private NearbyGroup community(String owner, String name, double lat, double lng) throws Exception {
		// Two tasks run in order as the owner: the place must exist first, because the group is
		// created with that place's id.
		return as(owner, () -> {
			LocationInfo spot = new LocationInfo(lat, lng);
			spot.setAddress(name + " place");
			// The callback stores the server's new place id in spot, which the group created next
			// carries.
			AddNearbyLocaleTask locate = new AddNearbyLocaleTask(spot::setId, null);
			locate.execute(String.valueOf(lat), String.valueOf(lng), spot.getAddress());
			TestBackend.finish(locate);
			NearbyGroup g = new NearbyGroup();
			g.setName(name);
			g.setDescription(name + " meets here");
			// The head picture is a local file path, so the backend is given an upload to store
			// rather than a URL.
			g.setHeadpic(picture("head.jpg").getPath());
			g.setLocationInfo(spot);
			// The creation callback cannot assign a local variable from its lambda, so the made
			// group is handed back through this holder.
			AtomicReference<NearbyGroup> made = new AtomicReference<NearbyGroup>();
			CreateNearbyGroupTask create = new CreateNearbyGroupTask(made::set, null);
			create.execute(g);
			TestBackend.finish(create);
			// Returns whatever the creation callback delivered before TestBackend.finish returned.
			return made.get();
		});
	}

	private void device(String userid) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		// Kept in the field so tearDown can disconnect it, and so room() and tell() send through
		// it.
		other = new XMPPTCPConnection(config);
		other.connect();
		try {
			AccountManager.getInstance(other).createAccount(userid, "<DEFAULT_PASSWORD>");
		} catch (XMPPException.XMPPErrorException alreadyThere) {
			// an account left by an earlier run still logs in
		}
		other.login(userid, "<DEFAULT_PASSWORD>");
	}

	/** The other device in a group's room, which it makes (prosody keeps rooms between local runs). */
	private MultiUserChat room(String groupId, String userid) throws Exception {
		MultiUserChat room = new MultiUserChat(other, groupId + "@muc.127.0.0.1");
		try {
			// Creating with the userid as nickname and submitting an empty form makes an instant
			// room that others can join at once.
			room.create(userid);
			room.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
		} catch (Exception there) {
			// Any failure to create is treated as the room already existing, so the other device
			// joins it instead.
			room.join(userid);
		}
		return room;
	}

	private void tell(String from, String to, int type, String content, String expandPar) throws Exception {
		// Every message sent this way carries the nickname "Bob" whoever from is, and content and
		// expandPar are placed as the message type needs them.
		Message msg = new Message(from, "Bob", "", type, 1, content, false, expandPar);
		msg.setRecordUserId(to);
		msg.setGroupMemberId("");
		// The time is in seconds, not milliseconds.
		msg.setTime(System.currentTimeMillis() / 1000);
		// A unique mark per message, taken from nanoTime, so repeated sends are not taken for one
		// another.
		msg.setMark("m" + System.nanoTime());
		ChatManager.getInstanceFor(other).createChat(to + "@127.0.0.1", null).sendMessage(msg.toXmppString());
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, where task results and screen updates are
		// delivered.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked once before any sleep, so a condition already true costs no
		// wait.
		boolean met = condition.call();
		// At most 150 polls of 100 ms, about 15 seconds, with the looper idled each time so
		// background results reach the screens.
		for (int i = 0; i < 150 && !met; i++) {
			Thread.sleep(100);
			idle();
			met = condition.call();
		}
		assertTrue("timed out", met);
	}

	/** Waits until the background tasks started so far are done and have reported. */
	private static void settle() throws Exception {
		// AsyncTask.execute queues tasks on one serial executor, so this empty task finishes only
		// after every task queued before it; waiting for it waits for them all.
		TestBackend.finish(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute());
	}

	private String str(int id) {
		return context.getString(id);
	}

	private void waitForToast(int textId) throws Exception {
		// Polls the latest toast text, so a toast raised by a later background result is caught.
		waitFor(() -> str(textId).equals(ShadowToast.getTextOfLatestToast()));
	}

	private void assertToast(int textId) {
		// Checks immediately, so it fits only toasts shown during the click that precedes it.
		assertEquals(str(textId), ShadowToast.getTextOfLatestToast());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static View dialog() {
		// Throws a NullPointerException when no dialog has been shown yet.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static View find(View root, String text) {
		// Depth-first, children in order; the first TextView whose text equals exactly wins, and
		// buttons count because they are TextViews.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		// The instanceof test sits in the loop condition, so a leaf view ends the loop at once and
		// null is returned.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private void choose(int textId) {
		// Clicks the menu entry showing that string in the latest dialog, and throws when no such
		// entry is found.
		find(dialog(), str(textId)).performClick();
		idle();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	private static Intent started(Activity from, Class<?> cls) {
		// Each call takes the next started intent off the shadow's queue, so two calls see two
		// different starts; it throws when nothing was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		// Builds the started screen from the very intent it was given, taking it through setup and
		// making it visible.
		return Robolectric.buildActivity(cls, started(from, cls)).setup().visible();
	}

	private static void result(Activity to, Intent asked, Activity from) {
		// Hands the child's result code and intent to the parent as the answer to the request that
		// started the child.
		shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static ActivityController<?>[] openNearby() {
		// MainActivity is built first; the nearby screen is its tab content, built here from the
		// intent that tab holds.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.main_tv_nearby).performClick();
		// Index 0 is the main screen, which owns the action bar, and index 1 is the nearby screen,
		// which owns the lists.
		return new ActivityController<?>[] { main,
				Robolectric.buildActivity(NearbyMainActivity.class, tab(main.get(), "main_btn_nearby")).setup().visible() };
	}

	private static Intent tab(MainActivity main, String tag) {
		// Finds the tab spec by its tag and reads the intent it launches.
		return shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	private static ListView groupsPage(Activity nearby) {
		// Switches to the groups tab, and setRefreshing starts the load that fills the list.
		nearby.findViewById(R.id.nearby_main_top_tab_two).performClick();
		PullToRefreshListView pull = nearby.findViewById(R.id.nearby_group_listview);
		pull.setRefreshing();
		return pull.getRefreshableView();
	}

	private static TextView actionBarRight(Activity a, int actionBarId) {
		// The right-hand text of an action bar, looked up inside that bar so several bars on one
		// screen do not clash.
		return a.findViewById(actionBarId).findViewById(R.id.actionbar_right_text);
	}

	private Activity open(String groupId) {
		// The group's id is the only extra the record screen is given.
		Intent open = new Intent(context, NearbyGroupRecordActivity.class).putExtra("id", groupId);
		return Robolectric.buildActivity(NearbyGroupRecordActivity.class, open).setup().get();
	}

	private static ListView list(Activity a, int id) {
		// The inner list of the pull-to-refresh wrapper, which holds the adapter.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static View row(AdapterView<?> list, int position) {
		// A new row from the adapter rather than the one on screen; it carries the texts and click
		// listeners the adapter binds, which is what the tests read and click.
		return list.getAdapter().getView(position, null, list);
	}

	private static void tap(AdapterView<?> list, int position) {
		// Passes the adapter's id for that position, as a real tap would.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		idle();
	}

	private static void longPress(AdapterView<?> list, int position) {
		// Calls the listener directly with the position also passed as the id, and does not idle,
		// so the choose() that follows idles instead.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
	}

	/** Lays the list out on a screen and taps its last child (its footer). */
	private static void tapFooter(ListView list) {
		// A list only makes its child views once laid out, so it is sized to an exact 1080x1920
		// screen first.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		// The footer is the last child only while all rows fit on that screen.
		list.getChildAt(list.getChildCount() - 1).performClick();
		idle();
	}

	private static ListView places(Activity map, int rows) throws Exception {
		ListView list = map.findViewById(R.id.google_map_option_district_lv);
		// The footer row is counted by the adapter, so two places make a count of three.
		waitFor(() -> list.getAdapter().getCount() == rows + 1); // and the footer
		return list;
	}

	private static ExpandableListView results(Activity a) {
		// The inner expandable list of the search results, whose groups are places with their
		// groups as children.
		return ((PullToRefreshExpandableListView) a.findViewById(R.id.search_result_nearby_group_listview))
				.getRefreshableView();
	}

	// NEAR-1 … NEAR-3

	@Test
	public void nearbyPeopleAfterGpsIsTurnedOnThenMyLocationCleared() throws Exception {
		// Bob is 0.0009 degrees of latitude north of Ann, and at about 111 km per degree that is
		// roughly 100 m, the distance the row must show.
		String bob = user("Bob");
		place(bob, 48.1009, 11.5);
		String ann = login();
		gps(false, 48.1, 11.5);
		ActivityController<?>[] screens = openNearby();
		Activity main = screens[0].get();
		// GPS off: a reminder; turned on in the settings and back: the search
		Dialog reminder = ShadowDialog.getLatestDialog();
		assertEquals(str(R.string.dialog_content_gps_not_open), text(dialog(), R.id.dialog_custom_tv_message));
		gps(true, 48.1, 11.5);
		// Going through pause, stop, restart and resume plays the return from the location
		// settings, where the screen checks GPS again.
		screens[1].pause().stop().restart().start().resume();
		assertFalse(reminder.isShowing());
		ListView people = list(screens[1].get(), R.id.nearby_friend_listview);
		waitFor(() -> people.getAdapter().getCount() > 0);
		assertEquals("Bob", text(row(people, 0), R.id.nearby_friend_tv_nickname));
		assertTrue(text(row(people, 0), R.id.nearby_friend_tv_distance).startsWith("100 m | "));
		// Bob's own search from Ann's point; it lists Ann only if opening the nearby screen stored
		// her position.
		String[] bobLooks = { "userid", bob, "latitude", "48.1", "longitude", "11.5" };
		assertTrue(server("/friend/nearby_peoples.php", bobLooks).toString().contains("\"" + ann + "\""));

		// NEAR-3: "more": my info; clear my location: nobody sees me any more
		actionBarRight(main, R.id.main_actionbar).performClick();
		idle();
		choose(R.string.my_info);
		// The profile is started from the nearby screen that shows the menu.
		started(screens[1].get(), DualInfoActivity.class);
		actionBarRight(main, R.id.main_actionbar).performClick();
		idle();
		choose(R.string.clear_location);
		choose(R.string.dialog_btn_ok_clear_location);
		// Clearing runs in the background, so the server is polled until Ann drops out of Bob's
		// search.
		waitFor(() -> !server("/friend/nearby_peoples.php", bobLooks).toString().contains("\"" + ann + "\""));
		// GPS off again: a refresh reminds of GPS, it does not offer to clear the location
		gps(false, 48.1, 11.5);
		((PullToRefreshListView) screens[1].get().findViewById(R.id.nearby_friend_listview)).setRefreshing();
		idle();
		assertEquals(str(R.string.dialog_content_gps_not_open), text(dialog(), R.id.dialog_custom_tv_message));
	}

	@Test
	public void aNearbyPersonsAnonymousProfileLeadsToChatAndAFriendRequest() throws Exception {
		String bob = user("Bob");
		// Changing the profile nickname to "Owl" lets the list show that nickname instead of the
		// registered "Bob".
		server("/user/change_dual_info.php", "userid", bob, "nickname", "Owl", "signature", "night walks", "school", "Elm");
		place(bob, 40.4009, -3.7);
		String ann = login();
		gps(true, 40.4, -3.7);
		Activity nearby = openNearby()[1].get();
		ListView people = list(nearby, R.id.nearby_friend_listview);
		waitFor(() -> people.getAdapter().getCount() > 0);
		assertEquals("Owl", text(row(people, 0), R.id.nearby_friend_tv_nickname));
		tap(people, 0);
		NearbyFriendInfoActivity info = next(nearby, NearbyFriendInfoActivity.class).get();
		waitFor(() -> text(info, R.id.nearby_info_tv_signature_value).equals("night walks"));
		assertTrue(text(info, R.id.nearby_info_tv_distance).startsWith("100 m | "));
		// the location row shows the person on the map (once the address lookup is done)
		waitFor(() -> {
			info.findViewById(R.id.nearby_info_rl_location).performClick();
			Intent map = shadowOf(info).getNextStartedActivity();
			return map != null && "40.4009,-3.7".equals(map.getStringExtra("latlng"));
		});

		// "send message": an anonymous (module 1) chat
		info.findViewById(R.id.nearby_info_tv_send_msg).performClick();
		ChatActivity talk = next(info, ChatActivity.class).get();
		type(talk, R.id.chat_bottom_et_input, "hello owl");
		talk.findViewById(R.id.chat_bottom_btn_ok).performClick();
		// "add friend": a request (type 1002); the second time "already a friend"
		info.findViewById(R.id.nearby_info_tv_join_friend).performClick();
		waitForToast(R.string.toast_send_friend_request);
		info.findViewById(R.id.nearby_info_tv_join_friend).performClick();
		assertToast(R.string.toast_friend_exist);
		// The assertions below expect the chat message first and the friend request second in the
		// server's order.
		JSONArray got = new JSONArray(inbox(bob));
		assertEquals("hello owl", got.getJSONObject(0).getString("content"));
		assertEquals(1, got.getJSONObject(0).getInt("module"));
		// A repeated request is refused on the device, so only one type 1002 message reaches Bob's
		// inbox.
		assertEquals(ann + "/1002", got.getJSONObject(1).getString("send_id") + "/" + got.getJSONObject(1).getInt("message_type"));
	}

	// NEAR-6 … NEAR-8

	@Test
	public void placesForANewGroupAreListedRelocatedDeletedAndAdded() throws Exception {
		String bob = user("Bob");
		// Bob's place is 0.0003 degrees north of Ann's fix and Ann's own place 0.0001, so Ann's
		// lists first and Bob's second.
		spot(bob, "Old Mill", 52.5213, 13.4051);
		String ann = login();
		spot(ann, "Ann Corner", 52.5211, 13.4051);
		gps(true, 52.521, 13.4051);
		ActivityController<?>[] screens = openNearby();
		Activity main = screens[0].get();
		// NEAR-6: on the groups page the action bar offers "add"
		screens[1].get().findViewById(R.id.nearby_main_top_tab_two).performClick();
		idle();
		assertEquals(str(R.string.add), actionBarRight(main, R.id.main_actionbar).getText().toString());
		actionBarRight(main, R.id.main_actionbar).performClick();
		Activity menu = next(main, AddNearbyGroupActivity.class).get();
		menu.findViewById(R.id.add_nearby_group_rl_create).performClick();
		OptionMapLocationActivity map = next(menu, OptionMapLocationActivity.class).get();
		// The add menu finishes once it opens the map screen.
		assertTrue(menu.isFinishing());

		// the places stored around my fix, nearest first; locating again lists them anew
		ListView list = places(map, 2);
		assertEquals("Ann Corner", text(row(list, 0), R.id.item_nearby_address_tv));
		assertEquals("Old Mill", text(row(list, 1), R.id.item_nearby_address_tv));
		map.findViewById(R.id.google_map_option_district_address).performClick();
		assertEquals(str(R.string.locating_wait), text(map, R.id.google_map_option_district_address));
		waitFor(() -> !text(map, R.id.google_map_option_district_address).equals(str(R.string.locating_wait)));
		// Locating again starts further tasks; settle waits for them all before the list is
		// counted.
		settle();
		// Two places plus the footer.
		assertEquals(3, list.getAdapter().getCount());
		// NEAR-8: only my place can be deleted
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.item_nearby_address_iv_del).getVisibility());
		row(list, 0).findViewById(R.id.item_nearby_address_iv_del).performClick();
		dialog().findViewById(R.id.dialog_custom_btn_confirm).performClick();
		waitForToast(R.string.delete_success);
		String[] here = { "userid", ann, "latitude", "52.521", "longitude", "13.4051" };
		// After the delete only Bob's place is left near Ann's point.
		assertEquals(1, locations(here).length());

		// "+ create new district": no name adds nothing; a name makes a place here, then the form
		tapFooter(list);
		Dialog name = ShadowDialog.getLatestDialog();
		name.findViewById(R.id.dialog_edit_confirm).performClick();
		assertFalse(name.isShowing());
		// An empty name closes the dialog without opening the form.
		assertNull(shadowOf(map).getNextStartedActivity());
		tapFooter(list);
		type(dialog(), R.id.dialog_edit_et_content, "Riverside");
		dialog().findViewById(R.id.dialog_edit_confirm).performClick();
		// The map screen finishes after starting the form with the new place.
		waitFor(map::isFinishing);
		assertEquals("Riverside", text(next(map, OptionLocationActivity.class).get(), R.id.option_location_tv_content));
		JSONArray stored = locations(here);
		assertEquals(2, stored.length());
		// The new place lies right on Ann's fix, so it is listed first.
		assertEquals("Riverside", stored.getJSONObject(0).getString("address"));
	}

	@Test
	public void theNewGroupFormChecksItsFieldsThenCreatesTheGroupAndItsRoom() throws Exception {
		String bob = user("Bob");
		// Old Mill is 0.0001 degrees from the fix and Harbour 0.0005, so Old Mill is row 0 and
		// Harbour row 1.
		spot(bob, "Old Mill", 59.3301, 18.06);
		spot(bob, "Harbour", 59.3305, 18.06);
		String ann = login();
		gps(true, 59.33, 18.06);
		// Chat must run so the created group gets its room.
		TestBackend.startChat();
		Activity menu = Robolectric.buildActivity(AddNearbyGroupActivity.class).setup().get();
		menu.findViewById(R.id.add_nearby_group_rl_create).performClick();
		Activity map = next(menu, OptionMapLocationActivity.class).get();
		tap(places(map, 2), 0);
		OptionLocationActivity form = next(map, OptionLocationActivity.class).get();
		assertEquals("Old Mill", text(form, R.id.option_location_tv_content));
		// the place picked anew from the location row (the map screen in result mode)
		form.findViewById(R.id.option_location_rl).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		// Opened from the pick intent, the map screen returns the tapped place as a result and
		// finishes.
		Activity again = Robolectric.buildActivity(OptionMapLocationActivity.class, pick).setup().visible().get();
		tap(places(again, 2), 1);
		assertTrue(again.isFinishing());
		result(form, pick, again);
		assertEquals("Harbour", text(form, R.id.option_location_tv_content));

		// the checks in order: head, name, description
		View next = form.findViewById(R.id.option_location_btn_next);
		// With no head picture yet, the first check stops the form.
		next.performClick();
		assertToast(R.string.toast_not_headpic);
		form.findViewById(R.id.add_nearby_group_headpic).performClick();
		choose(R.string.photo_album);
		Intent album = started(form, AlbumActivity.class);
		// The album screen's answer is played by hand with a real picture file under "clip_path".
		shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("clip_path", picture("c.jpg").getPath()));
		next.performClick();
		assertToast(R.string.toast_not_nearby_group_name);
		type(form, R.id.option_location_et_name, "Kite Flyers");
		next.performClick();
		assertToast(R.string.toast_not_nearby_group_description);
		type(form, R.id.option_location_et_description, "Sundays on the hill");
		next.performClick();
		// The form finishes only once every field passes and the group is created.
		waitFor(form::isFinishing);

		// on the device, in the backend, and its room on the chat server
		NearbyGroup made = new NearbyGroupOperate().queryAll(context).get(0);
		assertEquals("Kite Flyers", made.getName());
		assertEquals(1, made.getStatus());
		JSONObject saved = record(made.getId(), ann);
		assertEquals("Sundays on the hill", saved.getString("description"));
		assertEquals("Harbour", saved.getString("address"));
		assertEquals(ann, saved.getJSONObject("owner").getString("userId"));
		// Bob's raw connection is used to ask the server whether the room exists.
		device(bob);
		MultiUserChat.getRoomInfo(other, made.getId() + "@muc.127.0.0.1"); // throws when there is no such room
	}

	// NEAR-4, NEAR-5

	@Test
	public void myNearbyGroupsAreListedChattedInLeftAndDissolved() throws Exception {
		String bob = user("Bob");
		String ann = login();
		IXmppManager chat = TestBackend.startChat();
		// Bob's group with Ann as a member, and Ann's own group with Bob as a member, on places
		// 0.001 degrees apart.
		NearbyGroup chess = community(bob, "Chess Club", 35.68, 139.76);
		join(chess, ann);
		NearbyGroup books = community(ann, "Book Swap", 35.681, 139.76);
		// Ann's own chat service creates her group's room; the room of Bob's group is made below
		// by Bob's device.
		chat.createGroup(books.getId());
		join(books, bob);
		device(bob);
		MultiUserChat chessRoom = room(chess.getId(), bob);
		Activity nearby = openNearby()[1].get();
		ListView groups = groupsPage(nearby);
		// Two groups plus the footer, member first and owner second.
		waitFor(() -> groups.getAdapter().getCount() == 3); // and the footer
		assertEquals("Chess Club", text(row(groups, 0), R.id.nearby_group_tv_nickname));
		assertEquals(str(R.string.member), text(row(groups, 0), R.id.nearby_group_tv_status));
		assertEquals("Book Swap", text(row(groups, 1), R.id.nearby_group_tv_nickname));
		assertEquals(str(R.string.owner), text(row(groups, 1), R.id.nearby_group_tv_status));
		// The head picture opens the group's record rather than its chat.
		row(groups, 1).findViewById(R.id.nearby_group_iv_headpic).performClick();
		assertEquals(books.getId(), started(nearby, NearbyGroupRecordActivity.class).getStringExtra("id"));
		tapFooter(groups);
		assertEquals(1001, started(nearby, SearchResultNearbyGroupActivity.class).getIntExtra("mode", 0));

		// the group's chat: my message reaches the room, and the room's reaches my device
		tap(groups, 0);
		ChatActivity talk = next(nearby, ChatActivity.class).get();
		assertEquals(3, talk.getIntent().getIntExtra("module", 0));
		// Ann's device must be in the room before sending, or the room would not relay her
		// message.
		waitFor(() -> chessRoom.getOccupants().contains(chess.getId() + "@muc.127.0.0.1/" + ann));
		type(talk, R.id.chat_bottom_et_input, "e4 anyone?");
		talk.findViewById(R.id.chat_bottom_btn_ok).performClick();
		// Waits up to ten seconds for each message of the room.
		org.jivesoftware.smack.packet.Message got = chessRoom.nextMessage(10000);
		while (got.getBody() == null) {
			got = chessRoom.nextMessage(10000); // the room's subject comes first
		}
		// The room body is the app's message format, URL-encoded, with the text under "content".
		assertEquals("e4 anyone?", new JSONObject(URLDecoder.decode(got.getBody(), "UTF-8")).getString("content"));
		Message answer = new Message(chess.getId(), "Chess Club", "", 1001, 1, "e5", true, "");
		answer.setGroupMember(bob, "Bob", "");
		answer.setRecordUserId(chess.getId());
		answer.setMark("m" + System.nanoTime());
		// The answer is encoded the same way, so Ann's device can read it as a group message.
		chessRoom.sendMessage(URLEncoder.encode(answer.toXmppString(), "UTF-8"));
		// Two records: Ann's message and Bob's answer.
		waitFor(() -> new MessageOperate().queryChatRecord(context, chess.getId()).size() == 2);

		// long-press: leave the group I am in
		longPress(groups, 0);
		choose(R.string.dialog_exit_nearby_group);
		waitForToast(R.string.toast_operate_succ);
		assertFalse(record(chess.getId(), ann).getJSONArray("members").toString().contains(ann));
		// Chess Club is gone, leaving Book Swap and the footer.
		waitFor(() -> groups.getAdapter().getCount() == 2);
		// long-press: dissolve the group I own; its member is told (type 1014)
		ShadowToast.reset();
		longPress(groups, 0);
		choose(R.string.dialog_drop_nearby_group);
		waitForToast(R.string.toast_operate_succ);
		// Once the group is dissolved, the record query answers with error code 1000.
		assertEquals(1000, server("/community/cmt_info.php", "cmt_id", books.getId()).getInt("error_code"));
		waitFor(() -> inbox(bob).contains("\"message_type\":1014"));
		assertTrue(new NearbyGroupOperate().queryAll(context).isEmpty());
	}

	// NEAR-9 … NEAR-11, NEAR-15

	@Test
	public void aGroupFoundByKeywordAndAroundMeIsJoinedOnTheOwnersYes() throws Exception {
		String bob = user("Bob");
		// A unique name keeps groups left by earlier runs on the same backend out of the keyword
		// search.
		String salsa = "Salsa" + System.nanoTime();
		// The group's place is 0.0009 degrees from Ann's fix, about 100 m.
		NearbyGroup found = community(bob, salsa, -33.8691, 151.21);
		String ann = login();
		gps(false, -33.87, 151.21);
		TestBackend.startChat();
		device(bob);
		MultiUserChat salsaRoom = room(found.getId(), bob);
		Activity menu = Robolectric.buildActivity(AddNearbyGroupActivity.class).setup().get();

		// NEAR-9: by keyword (none: nothing happens); found groups are listed under their places
		menu.findViewById(R.id.add_nearby_group_rl_search).performClick();
		Activity search = next(menu, SearchNearbyGroupActivity.class).get();
		search.findViewById(R.id.search_nearby_group_btn_search).performClick();
		assertNull(shadowOf(search).getNextStartedActivity());
		// Searching with the lower-cased name checks that the keyword matches regardless of case.
		type(search, R.id.search_nearby_group_et_input, salsa.toLowerCase());
		search.findViewById(R.id.search_nearby_group_btn_search).performClick();
		ExpandableListView words = results(next(search, SearchResultNearbyGroupActivity.class).get());
		waitFor(() -> words.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals(salsa, text(words.getExpandableListAdapter().getChildView(0, 0, true, null, words), R.id.nearby_group_tv_nickname));

		// NEAR-10: around me: GPS off prompts, whose cancel ends the waiting; with GPS on it searches
		menu.findViewById(R.id.add_nearby_group_rl_search_nearby).performClick();
		ActivityController<SearchResultNearbyGroupActivity> round = next(menu, SearchResultNearbyGroupActivity.class);
		// The GPS prompt is the last dialog shown, so the one before it is the loading dialog this
		// cancel must close.
		Dialog loading = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
		assertEquals(str(R.string.dialog_content_gps_not_open), text(dialog(), R.id.dialog_custom_tv_message));
		dialog().findViewById(R.id.dialog_custom_btn_cancel).performClick();
		assertFalse(loading.isShowing());
		gps(true, -33.87, 151.21);
		round.pause().stop().restart().start().resume();
		ExpandableListView near = results(round.get());
		waitFor(() -> near.getExpandableListAdapter().getGroupCount() > 0);
		ExpandableListAdapter b = near.getExpandableListAdapter();
		assertEquals("100 m", text(b.getGroupView(0, true, null, near), R.id.nearby_group_group_tv_distance));
		// Flat position 1 is the first child under the first place header, which is at 0.
		near.performItemClick(b.getChildView(0, 0, true, null, near), 1, 0);

		// NEAR-11: a stranger's record; "join" asks the owner (type 1015)
		Activity rec = Robolectric.buildActivity(NearbyGroupRecordActivity.class,
				started(round.get(), NearbyGroupRecordActivity.class)).setup().get();
		waitFor(() -> text(rec, R.id.nearby_group_record_tv_master_value).equals("Bob"));
		assertEquals(ann, MyApplication.mApp.sprefsManager.getString("userid")); // the device still keeps me for its next start
		assertEquals(salsa + " place", text(rec, R.id.nearby_group_record_tv_location_value));
		assertEquals("100 m", text(rec, R.id.nearby_group_record_tv_distance_value));
		assertEquals(View.GONE, rec.findViewById(R.id.nearby_group_record_ll_operate).getVisibility());
		rec.findViewById(R.id.nearby_group_record_tv_join).performClick();
		assertEquals(str(R.string.joining2), text(rec, R.id.nearby_group_record_tv_join));
		assertToast(R.string.toast_submit_apply);
		// The application is polled on the server until Ann's status reads 3.
		waitFor(() -> record(found.getId(), ann).getInt("status") == 3);
		assertTrue(inbox(bob).contains("\"message_type\":1015"));

		// NEAR-15: the owner's yes (type 1016 "y"): my device joins the group and its room
		tell(bob, ann, 1016, "y", found.getId());
		waitFor(() -> new NearbyGroupOperate().isExistNearbyGroup(context, found.getId()));
		// After the yes, the server reports status 2 for Ann.
		assertEquals(2, record(found.getId(), ann).getInt("status"));
		waitFor(() -> salsaRoom.getOccupants().contains(found.getId() + "@muc.127.0.0.1/" + ann));
		// a member's record: group chat and group blog; members open their profiles
		Activity mine = open(found.getId());
		GridView members = mine.findViewById(R.id.nearby_group_record_gv_members);
		// Bob and Ann once the member list loads.
		waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.nearby_group_record_ll_operate).getVisibility());
		mine.findViewById(R.id.nearby_group_record_tv_send_msg).performClick();
		assertEquals(3, started(mine, ChatActivity.class).getIntExtra("module", 0));
		mine.findViewById(R.id.nearby_group_record_tv_blog).performClick();
		assertEquals(3, shadowOf(mine).getNextStartedActivity().getIntExtra("classify", 0));
		tap(members, 0);
		started(mine, NearbyFriendInfoActivity.class); // Bob
		tap(members, 1);
		started(mine, com.calmetix.activity.UserInfoActivity.class); // me

		// a yes that waited on the server, fetched with the unread messages: the group is mine but its room
		// is not joined until the next login, so a message to the group shows as not sent
		NearbyGroup tango = community(bob, "Tango" + System.nanoTime(), -33.8691, 151.21);
		TestBackend.send(bob, ann, 1016, "y", tango.getId());
		com.calmetix.task.UnreadMessageTask fetch = new com.calmetix.task.UnreadMessageTask(context, null, null);
		fetch.execute(ann);
		TestBackend.finish(fetch);
		waitFor(() -> new NearbyGroupOperate().isExistNearbyGroup(context, tango.getId()));
		Activity tangoRecord = open(tango.getId());
		tangoRecord.findViewById(R.id.nearby_group_record_tv_send_msg).performClick();
		ChatActivity talk = Robolectric.buildActivity(ChatActivity.class, started(tangoRecord, ChatActivity.class)).setup().get();
		type(talk, R.id.chat_bottom_et_input, "hello tango");
		talk.findViewById(R.id.chat_bottom_btn_ok).performClick();
		waitFor(() -> ChatSupport.bubbles(talk).equals(java.util.Collections.singletonList(">hello tango (failed)")));
	}

	// NEAR-11 (owner), NEAR-12

	@Test
	public void theOwnerEditsHisGroupAndItsPhotos() throws Exception {
		String bob = user("Bob");
		// Boathouse is 0.0003 degrees from the fix and the group's own place lies on it, so
		// Boathouse is row 1 on the map screen.
		spot(bob, "Boathouse", -22.9065, -43.17);
		String ann = login();
		NearbyGroup kayak = community(ann, "Kayak Trips", -22.9068, -43.17);
		gps(true, -22.9068, -43.17);
		Activity rec = open(kayak.getId());
		waitFor(() -> text(rec, R.id.nearby_group_record_tv_id_value).equals(kayak.getId()));
		assertEquals(View.VISIBLE, rec.findViewById(R.id.nearby_group_record_rl_add_member).getVisibility());
		assertEquals(str(R.string.btn_edit), text(rec, R.id.actionbar_right_text));
		actionBarRight(rec, R.id.nearby_group_record_actionbar).performClick();
		Intent editing = started(rec, NearbyGroupRecordUpdateActivity.class);
		Activity up = Robolectric.buildActivity(NearbyGroupRecordUpdateActivity.class, editing).setup().get();

		// name, description, start time
		up.findViewById(R.id.nearby_group_record_md_rl_nickname).performClick();
		assertEquals("Kayak Trips", text(dialog(), R.id.dialog_edit_et_content));
		// Trailing spaces are typed on purpose; the backend must end up with the trimmed name.
		type(dialog(), R.id.dialog_edit_et_content, "Kayak Club  ");
		dialog().findViewById(R.id.dialog_edit_confirm).performClick();
		up.findViewById(R.id.nearby_group_record_md_rl_description).performClick();
		type(dialog(), R.id.dialog_edit_et_content, "Paddle on Saturdays");
		dialog().findViewById(R.id.dialog_edit_confirm).performClick();
		up.findViewById(R.id.nearby_group_record_md_rl_start).performClick();
		dialog().findViewById(R.id.dialog_date_time_btn_use).performClick();
		String start = text(up, R.id.nearby_group_record_up_tv_start_value);
		// The start time is shown as year-month-day hours:minutes.
		assertTrue(start, start.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// another place, picked on the map screen in result mode
		up.findViewById(R.id.nearby_group_record_md_rl_loc).performClick();
		Intent pick = shadowOf(up).getNextStartedActivity();
		Activity map = Robolectric.buildActivity(OptionMapLocationActivity.class, pick).setup().visible().get();
		tap(places(map, 2), 1);
		result(up, pick, map);
		assertEquals("Boathouse", text(up, R.id.nearby_group_record_up_tv_loc_value));

		// photos: "+" uploads one (a failure says so); it becomes the head; the old one is deleted
		GridView photos = up.findViewById(R.id.nearby_group_record_up_gv_photos);
		// One photo cell and the cell that opens the album, tapped at position 1.
		assertEquals(2, photos.getAdapter().getCount());
		tap(photos, 1);
		Intent album = started(up, AlbumActivity.class);
		// A path with no file behind it makes the upload fail.
		shadowOf(up).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("clip_path", "/no/such.jpg"));
		waitForToast(R.string.toast_upload_photo_fail);
		shadowOf(up).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("clip_path", picture("p.jpg").getPath()));
		waitFor(() -> photos.getAdapter().getCount() == 3);
		// After the upload, position 1 holds the new photo, and tapping it offers the photo menu.
		tap(photos, 1);
		choose(R.string.dialog_menu_set_head);
		Dialog setting = ShadowDialog.getLatestDialog();
		// The set-head dialog closes when the request ends.
		waitFor(() -> !setting.isShowing());
		tap(photos, 1);
		choose(R.string.dialog_menu_delete);
		waitFor(() -> photos.getAdapter().getCount() == 2);

		// saved: the record shows the changes, and the backend holds them
		actionBarRight(up, R.id.nearby_group_record_up_actionbar).performClick();
		waitFor(up::isFinishing);
		// The record screen only shows the edits once it gets the edit screen's result.
		result(rec, editing, up);
		assertEquals("Paddle on Saturdays", text(rec, R.id.nearby_group_record_tv_description_value));
		assertEquals("Boathouse", text(rec, R.id.nearby_group_record_tv_location_value));
		assertEquals(start, text(rec, R.id.nearby_group_record_tv_start_value));
		JSONObject saved = record(kayak.getId(), ann);
		assertEquals("Kayak Club", saved.getString("name"));
		assertEquals("Boathouse", saved.getString("address"));
		assertEquals(start, saved.getString("startTime"));
		JSONArray kept = saved.getJSONArray("photos");
		// Only the uploaded photo is left, it is now the head, and it differs from the head the
		// group was created with.
		assertEquals(1, kept.length());
		assertEquals(saved.getString("headpic"), kept.getJSONObject(0).getString("photoUrl"));
		assertFalse(saved.getString("headpic").equals(kayak.getHeadpic()));
	}

	// NEAR-13, NEAR-14

	@Test
	public void theOwnerInvitesAFriendCancelsThenMutesAndRemovesAMember() throws Exception {
		String bob = user("Bob");
		String carl = user("Carl");
		String ann = login();
		NearbyGroup band = community(ann, "Brass Band", 41.9, 12.49);
		// Both are Ann's friends, but Carl is already a member, so only Bob can be invited.
		server("/friend/add_friend.php", "userid", ann, "friend_id", bob);
		server("/friend/add_friend.php", "userid", ann, "friend_id", carl);
		join(band, carl);
		TestBackend.startChat();
		Activity rec = open(band.getId());
		GridView members = rec.findViewById(R.id.nearby_group_record_gv_members);
		waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2);

		// invite: my friends who are not members; a tap invites (type 1012), "cancel" takes it back
		rec.findViewById(R.id.nearby_group_record_rl_add_member).performClick();
		Activity invite = next(rec, NearbyGroupRequestFriendsActivity.class).get();
		ListView friends = invite.findViewById(R.id.nearby_group_request_friends_lv_list);
		waitFor(() -> friends.getAdapter() != null);
		assertEquals(1, friends.getAdapter().getCount());
		assertEquals("Bob", text(row(friends, 0), R.id.friend_tv_nickname));
		tap(friends, 0);
		assertToast(R.string.toast_send_friend_request);
		String[] lists = { "cmt_id", band.getId(), "userid", ann };
		// The invitation shows as a non-empty inviteFriends list on the server.
		waitFor(() -> server("/community/cmt_invite_friends.php", lists).toString().contains("\"inviteFriends\":[{"));
		assertTrue(inbox(bob).contains("\"message_type\":1012"));
		row(friends, 0).findViewById(R.id.friend_btn_cancle).performClick();
		waitFor(() -> server("/community/cmt_invite_friends.php", lists).toString().contains("\"inviteFriends\":[]"));

		// long-press a member: mute (1019 "1"), then the menu offers "allow"; remove (1017)
		int c = text(row(members, 0), R.id.item_group_member_tv_nickname).equals("Carl") ? 0 : 1;
		longPress(members, c);
		choose(R.string.group_prohibit_speak);
		assertToast(R.string.toast_setting_success);
		// [^}]* keeps the match inside one message object, so a 1019 type and content "1" must
		// belong to the same message.
		waitFor(() -> inbox(carl).matches(".*\"message_type\":1019,[^}]*\"content\":\"1\".*"));
		longPress(members, c);
		assertTrue(find(dialog(), str(R.string.group_allowed_speak)) != null);
		choose(R.string.group_remove_member);
		// The removal shrinks the grid at once, before the server is told.
		assertEquals(1, members.getAdapter().getCount());
		waitFor(() -> inbox(carl).contains("\"message_type\":1017"));
	}

	// NEAR-14 (member), NEAR-15

	private static int rowSaying(ListView list, String words) {
		// Returns the first row whose content ends with the words, or -1 when none does or no
		// adapter is set.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView content = row(list, i).findViewById(R.id.message_tv_content);
			if (content != null && content.getText().toString().endsWith(words)) {
				return i;
			}
		}
		return -1;
	}

	private void answer(ListView inbox, int what, String group, int button) throws Exception {
		// Rows read as the request text, then the group name, then the group word, so only the
		// ending is matched.
		String words = str(what) + group + str(R.string.nearby_group);
		waitFor(() -> rowSaying(inbox, words) >= 0);
		tap(inbox, rowSaying(inbox, words));
		choose(button);
		// Once answered, the message row leaves the list.
		waitFor(() -> rowSaying(inbox, words) < 0);
	}

	@Test
	public void asAMemberIAmMutedRemovedInvitedAndAskedToLetSomeoneIn() throws Exception {
		String bob = user("Bob");
		String ann = login();
		// Bob owns Choir and Poetry, Ann owns Kites, and Ann is only a member of Choir.
		NearbyGroup choir = community(bob, "Choir", 55.75, 37.61);
		NearbyGroup poetry = community(bob, "Poetry", 55.751, 37.61);
		NearbyGroup kites = community(ann, "Kites", 55.752, 37.61);
		join(choir, ann);
		TestBackend.startChat();
		device(bob);
		room(choir.getId(), bob);
		room(poetry.getId(), bob);
		ActivityController<?>[] screens = openNearby();
		Activity nearby = screens[1].get();
		ListView groups = groupsPage(nearby);
		// Poetry is not listed because Ann has not joined it yet.
		waitFor(() -> groups.getAdapter().getCount() == 3); // Choir, Kites and the footer

		// the owner mutes me (type 1019 "1"): the server is told, and the group's chat refuses my message
		tell(bob, ann, 1019, "1", choir.getId());
		// The local member status for Ann becomes 1 once the mute arrives.
		waitFor(() -> new NearbyGroupOperate().queryMemberStatus(context, choir.getId()) == 1);
		JSONArray in = record(choir.getId(), ann).getJSONArray("members");
		for (int i = 0; i < in.length(); i++) {
			// Only Ann is muted; every other member keeps status 0.
			assertEquals(in.getJSONObject(i).getString("userId").equals(ann) ? 1 : 0, in.getJSONObject(i).getInt("memberStatus"));
		}
		tap(groups, 0);
		ChatActivity talk = next(nearby, ChatActivity.class).get();
		type(talk, R.id.chat_bottom_et_input, "la la");
		talk.findViewById(R.id.chat_bottom_btn_ok).performClick();
		assertToast(R.string.toast_prohibit_speak);
		// the owner removes me (type 1017): I leave, on the server and on the device
		tell(bob, ann, 1017, "Choir", choir.getId());
		// Choir leaves the list, so Kites and the footer remain.
		waitFor(() -> groups.getAdapter().getCount() == 2);
		assertFalse(record(choir.getId(), ann).getJSONArray("members").toString().contains(ann));

		// messages page: an invitation (1012) agreed: I join; an application to my group (1015) refused
		Intent contactsTab = tab((MainActivity) screens[0].get(), "main_btn_contact");
		ListView inbox = list(Robolectric.buildActivity(ContactsMainActivity.class, contactsTab).setup().get(),
				R.id.message_listview);
		tell(bob, ann, 1012, "Poetry", poetry.getId());
		answer(inbox, R.string.message_request_add_group, "Poetry", R.string.btn_agree);
		waitForToast(R.string.toast_join_nearby_group_succ);
		assertEquals(2, record(poetry.getId(), ann).getInt("status"));
		tell(bob, ann, 1015, "Kites", kites.getId());
		answer(inbox, R.string.message_apply_add_nearby_group, "Kites", R.string.btn_refuse);
		// A refusal goes back to Bob as a type 1016 message with content "n".
		waitFor(() -> inbox(bob).matches(".*\"message_type\":1016,[^}]*\"content\":\"n\".*"));
	}
}
