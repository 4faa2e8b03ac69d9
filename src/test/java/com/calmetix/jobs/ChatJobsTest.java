package com.calmetix.jobs;

import static com.calmetix.jobs.ChatSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.*;
import android.os.*;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;
import com.calmetix.*;
import com.calmetix.activity.*;
import com.calmetix.center.MessageCenter;
import com.calmetix.db.*;
import com.calmetix.entity.*;
import com.calmetix.entity.Message;
import com.calmetix.task.UnreadMessageTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** The conversation list and the chat screen (CHAT-1..22), as a user drives them, with the backend and prosody. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	private Application app;
	private Device bob;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		app = RuntimeEnvironment.getApplication();
		MyApplication.mApp.clearActivity();
		front("com.calmetix");
	}

	@After
	public void tearDown() throws Exception {
		TestBackend.stopChat();
		if (bob != null) {
			bob.close();
		}
	}

	private static void longClick(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list),
				position, position);
		idle();
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private static String started(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void conversationListFetchesOfflineMessagesFiltersAndOpensEachKindOfRow() throws Exception {
		String ann = user("Ann"), bobId = user("Bob"), cai = user("Cai");
		defer(bobId, "Bob", ann, 1000, "hello from Bob", 0);
		defer(cai, "Cai", ann, 1000, "hi neighbour", 1);
		defer(cai, "Cai", ann, 1020, "1,1,nice view", 4);
		signIn(ann, "Ann");
		ContactsMainActivity contacts = contacts();
		PullToRefreshListView pull = (PullToRefreshListView) contacts.findViewById(R.id.message_listview);
		ListView list = pull.getRefreshableView();
		assertEquals(Collections.singletonList("Call log|"), rows(list));
		// the search bar above the rows: a tap or a long press opens nothing
		ShadowDialog.reset();
		View searchBar = list.getAdapter().getView(0, null, list);
		list.performItemClick(searchBar, 0, list.getAdapter().getItemId(0));
		list.getOnItemLongClickListener().onItemLongClick(list, searchBar, 0, list.getAdapter().getItemId(0));
		idle();
		assertNull(shadowOf(contacts).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());

		// pull down: what was deferred while Ann was away arrives (CHAT-22)
		pull.setRefreshing();
		waitFor(() -> "Refreshed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(Arrays.asList("Call log|", "Blog notifications|Cai liked your post: nice view",
				"Messages from people nearby|Cai : hi neighbour", "Bob|hello from Bob"), rows(list));

		// a stranger's conversation: its menu; "add friend" makes Bob a friend (CHAT-2)
		longClick(list, 4);
		assertEquals(Arrays.asList("Chat", "Peek", "Block", "Add friend", "Delete conversation"), labels(sheet()));
		sheet().get(3).performClick();
		waitFor(() -> "Friend added".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(new FriendOperate().isFriend(app, bobId));

		// Bob writes again; the aggregate rows open their lists and have no menu
		defer(bobId, "Bob", ann, 1000, "thanks!", 0);
		signIn(ann, "Ann");
		pull.setRefreshing();
		waitFor(() -> rows(list).contains("Bob|thanks!"));
		click(list, 1);
		assertEquals(CallLogActivity.class.getName(), started(contacts));
		click(list, 2);
		assertEquals(BlogMessageActivity.class.getName(), started(contacts));
		click(list, 3);
		assertEquals(NearbyMessageActivity.class.getName(), started(contacts));
		ShadowDialog.reset();
		longClick(list, 3);
		assertNull(ShadowDialog.getLatestDialog());

		// filtered by name, the one row left opens Bob's chat
		((TextView) contacts.findViewById(R.id.search_et_input)).setText("BO");
		assertEquals(Collections.singletonList("Bob|thanks!"), rows(list));
		click(list, 1);
		Intent chat = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(bobId, chat.getStringExtra("other_side_id"));
		assertEquals(ann + bobId, chat.getStringExtra("session_id"));
		assertFalse(chat.getBooleanExtra("is_poop", true));
		((TextView) contacts.findViewById(R.id.search_et_input)).setText("");

		// a friend's conversation: peep opens the chat in peep mode (CHAT-3)
		longClick(list, 4);
		assertEquals(Arrays.asList("Chat", "Peek", "Shield", "Delete conversation"), labels(sheet()));
		sheet().get(1).performClick();
		chat = shadowOf(contacts).getNextStartedActivity();
		assertEquals(bobId, chat.getStringExtra("other_side_id"));
		assertTrue(chat.getBooleanExtra("is_poop", false));

		// delete the conversation: gone here and on the backend, Bob's newer message too (CHAT-19a)
		defer(bobId, "Bob", ann, 1000, "still there?", 0);
		signIn(ann, "Ann");
		longClick(list, 4);
		sheet().get(3).performClick();
		idle();
		assertEquals(3, rows(list).size());
		assertTrue(new MessageOperate().queryChatRecord(app, ann + bobId).isEmpty());
		TestBackend.afterTasks();
		assertEquals(0, pending(ann).length());
	}

	/** Taps a cell of the face panel's page now shown. */
	private static void pickFace(ChatActivity chat, int cell) {
		ViewPager pager = (ViewPager) chat.findViewById(R.id.chartle_viewpage);
		// the page shown: the pager's adapter tags each page it adds to the panel by its position
		GridView grid = (GridView) chat.getSupportFragmentManager().findFragmentById(R.id.chat_fragment_face)
				.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem())
				.getView().findViewById(R.id.fragment_face_gridview);
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
	}

	@Test
	public void textEmojiAndStickerGoBothWaysWithReadReceiptsButNoneWhenPeeping() throws Exception {
		String ann = user("Ann"), bobId = user("Bob");
		signIn(ann, "Ann");
		TestBackend.startChat();
		bob = new Device(bobId);
		bob.say(bobId, ann, 1000, 1, "hi Ann", "m1-" + bobId, "");
		MessageOperate stored = new MessageOperate();
		waitFor(() -> !stored.queryChatRecord(app, ann + bobId).isEmpty());

		// peeping shows it but leaves it unread (CHAT-3)
		Intent peep = chatWith(ann, bobId, "Bob").putExtra("is_poop", true);
		ChatActivity peeping = Robolectric.buildActivity(ChatActivity.class, peep).setup().get();
		idle();
		assertEquals(Collections.singletonList("<hi Ann"), bubbles(peeping));
		assertFalse(stored.queryChatRecord(app, ann + bobId).get(0).isRead());

		// opened for real: marked read and Bob gets the read receipt (CHAT-14)
		ActivityController<ChatActivity> opened = Robolectric.buildActivity(ChatActivity.class, chatWith(ann, bobId, "Bob")).setup();
		ChatActivity chat = opened.get();
		TextView title = chat.findViewById(R.id.chat_actionbar).findViewById(R.id.actionbar_title);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("Bob", text(title));
		JSONObject receipt = bob.next();
		assertEquals(1004, receipt.getInt("message_type"));
		assertEquals("m1-" + bobId, receipt.getString("content"));
		assertTrue(stored.queryChatRecord(app, ann + bobId).get(0).isRead());

		// "send" on an empty field sends nothing and turns into the voice button
		TextView send = (TextView) chat.findViewById(R.id.chat_bottom_btn_ok);
		send.performClick();
		assertEquals("Voice", send.getText().toString());
		assertEquals(1, bubbles(chat).size());

		// text with an emoji from the face panel (CHAT-4); Bob's receipt turns it "read"
		TextView input = (TextView) chat.findViewById(R.id.chat_bottom_et_input);
		input.setText("hello Bob ");
		chat.findViewById(R.id.chat_bottom_iv_face).performClick();
		idle();
		pickFace(chat, 0);
		JSONObject text = bob.next(send::performClick);
		assertEquals(1000, text.getInt("message_type"));
		assertEquals(1, text.getInt("content_type"));
		assertEquals("hello Bob [emoji_1f600]", text.getString("content"));
		waitFor(() -> bubbles(chat).equals(Arrays.asList("<hi Ann", ">hello Bob [emoji_1f600] (Unread)")));
		bob.say(bobId, ann, 1004, 1, text.getString("mark_id"), "r1-" + bobId, "");
		waitFor(() -> bubbles(chat).get(1).equals(">hello Bob [emoji_1f600] (Read)"));

		// a sticker from the panel's second tab goes at once (CHAT-5)
		chat.findViewById(R.id.chartle_rl_maps_face).performClick();
		idle();
		JSONObject sticker = bob.next(() -> pickFace(chat, 0));
		assertEquals(4, sticker.getInt("content_type"));
		assertEquals("a000", sticker.getString("content"));
		waitFor(() -> bubbles(chat).get(2).equals(">[pic] (Unread)"));

		// the partner's avatar opens his profile (CHAT-21), the right button his blog (CHAT-20)
		bubble(chat, 0).findViewById(R.id.msg_left_iv_headpic).performClick();
		Intent profile = shadowOf(chat).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(bobId, profile.getStringExtra("friend_id"));
		right(chat.findViewById(R.id.chat_actionbar));
		Intent blog = shadowOf(chat).getNextStartedActivity();
		assertEquals(BlogActivity.class.getName(), blog.getComponent().getClassName());
		assertEquals(4, blog.getIntExtra("classify", 0));
		assertEquals(bobId, ((UserBasic) blog.getParcelableExtra("basis_user")).getUserid());
		// a chat with Cai opened on top and closed again: this panel still sends to Bob
		Robolectric.buildActivity(ChatActivity.class, chatWith(ann, user("Cai"), "Cai")).setup().pause().stop().destroy();
		assertEquals("a002", bob.next(() -> pickFace(chat, 2)).getString("content"));
		// made again by the system (a setting changed), the panel keeps its pages
		ChatActivity again = opened.recreate().get();
		idle();
		assertEquals("a001", bob.next(() -> pickFace(again, 1)).getString("content"));
	}

	/** A small real picture, as the gallery or the camera leaves it. */
	private static File picture(File file, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static String output(Intent capture) {
		return ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
	}

	private static void touch(View view, int action, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	@Test
	public void picturesDrawingLocationVoiceAndVideoGoThroughTheDeferredFiles() throws Exception {
		String ann = user("Ann"), bobId = user("Bob");
		signIn(ann, "Ann");
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(ann, bobId, "Bob")).setup().get();
		ShadowActivity screen = shadowOf(chat);

		// a picture from the album (CHAT-8)
		chat.findViewById(R.id.chat_bottom_iv_extend).performClick();
		chat.findViewById(R.id.chat_extend_images).performClick();
		Intent album = screen.getNextStartedActivityForResult().intent;
		assertEquals(4, album.getIntExtra("operate_code", 0));
		File photo = picture(new File(app.getCacheDir(), "album.png"), 0xff3366cc);
		screen.receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("img_path", photo.getPath()));

		// a photo from the camera app, which writes the file it was given (CHAT-9)
		chat.findViewById(R.id.chat_extend_photograph).performClick();
		Intent camera = screen.getNextStartedActivityForResult().intent;
		picture(new File(output(camera)), 0xffcc3333);
		screen.receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// a drawing: one stroke, saved with the right button (CHAT-12)
		chat.findViewById(R.id.chat_extend_canvas).performClick();
		Intent canvas = screen.getNextStartedActivityForResult().intent;
		DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, canvas).setup().get();
		View paper = draw.findViewById(R.id.pv_activity_draw_canvas);
		paper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		paper.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		paper.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
		right(draw.findViewById(R.id.draw_actionbar));
		waitFor(draw::isFinishing);
		screen.receiveResult(canvas, shadowOf(draw).getResultCode(), shadowOf(draw).getResultIntent());

		// a location: the device has a fix, the right button sends the map's snapshot (CHAT-11)
		gpsAt(48.2, 16.37);
		chat.findViewById(R.id.chat_extend_location).performClick();
		Intent pick = screen.getNextStartedActivityForResult().intent;
		LocationShareActivity map = Robolectric.buildActivity(LocationShareActivity.class, pick).setup().get();
		idle();
		right(map.findViewById(R.id.location_share_actionbar));
		waitFor(map::isFinishing);
		screen.receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

		// voice: "send" on the empty field turns into the voice button; hold to talk, let go to send (CHAT-6)
		TextView ok = (TextView) chat.findViewById(R.id.chat_bottom_btn_ok);
		ok.performClick();
		ok.performClick();
		View talk = chat.findViewById(R.id.chat_bottom_btn_voice);
		assertEquals(View.VISIBLE, talk.getVisibility());
		speak(chat, "#!AMR\n0123456789");
		// held again, slid up more than 200 px: "release to cancel"; let go there, nothing is sent
		touch(talk, MotionEvent.ACTION_DOWN, 300);
		touch(talk, MotionEvent.ACTION_MOVE, 50);
		assertEquals(app.getString(R.string.btn_loosen_cancel_send), text(chat.findViewById(R.id.chat_voice_view_tv_hint)));
		touch(talk, MotionEvent.ACTION_UP, 50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// held again, and the system takes the press away (a call comes in): the recording ends, nothing is sent
		touch(talk, MotionEvent.ACTION_DOWN, 300);
		touch(talk, MotionEvent.ACTION_CANCEL, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, chat.findViewById(R.id.chat_voice_show_view).getVisibility());

		// a video shot with the camera app (CHAT-10)
		shootVideo(chat);

		// each went out once its file was stored on the backend, which keeps them for Bob
		waitFor(() -> bubbles(chat).toString().matches("\\[(>\\[pic\\] \\(Unread\\), ){4}>\\[voice [12]”\\] \\(Unread\\), >\\[pic\\] \\(Unread\\)\\]"));
		JSONArray kept = pending(bobId);
		assertEquals(6, kept.length());
		String[] kinds = {"2:40,30", "2:40,30", "2:", "5:48.2,16.37", "3:", "8:/defer_files/"};
		for (int i = 0; i < kept.length(); i++) {
			JSONObject m = kept.getJSONObject(i);
			assertTrue(m.toString(), (m.getInt("content_type") + ":" + m.getString("expand_par")).startsWith(kinds[i]));
			assertTrue(fetch(m.getString("content")).length > 0);
		}
		assertEquals("#!AMR\n0123456789", new String(fetch(kept.getJSONObject(4).getString("content")), "UTF-8"));

		// the bubbles: picture → preview, location → the map there, video → the player (CHAT-21)
		screen.clearNextStartedActivities();
		bubble(chat, 0).findViewById(R.id.msg_right_iv_img).performClick();
		assertEquals(PreviewActivity.class.getName(), started(chat));
		bubble(chat, 3).findViewById(R.id.msg_right_iv_img).performClick();
		Intent place = screen.getNextStartedActivity();
		assertEquals(LocationShareActivity.class.getName(), place.getComponent().getClassName());
		assertEquals("48.2,16.37", place.getStringExtra("latlng"));
		bubble(chat, 5).findViewById(R.id.msg_right_iv_img).performClick();
		Intent player = screen.getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(kept.getJSONObject(5).getString("content"), player.getStringExtra("url"));

		// the voice bubble plays, its level animation runs until the end (CHAT-7)
		View record = bubble(chat, 4);
		record.findViewById(R.id.msg_right_rl_record).performClick();
		AnimationDrawable level = (AnimationDrawable) record.findViewById(R.id.msg_right_iv_record).getBackground();
		assertTrue(level.isRunning());
		waitFor(() -> !level.isRunning());
		// when the voice can no longer be fetched, the animation stops at the failure
		ShadowMediaPlayer.addException(DataSource.toDataSource(kept.getJSONObject(4).getString("content")), new IOException("gone"));
		record.findViewById(R.id.msg_right_rl_record).performClick();
		assertTrue(level.isRunning());
		waitFor(() -> !level.isRunning());

		// a video stopped in its upload as Bob's message comes in: the video's row goes, his stays
		CountDownLatch held = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() { // the app's tasks run one after another: the upload waits for this one
			@Override
			protected Void doInBackground(Void... none) {
				try {
					held.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return null;
			}
		}.execute();
		shootVideo(chat);
		List<Message> shown = new MessageOperate().queryChatRecord(app, ann + bobId);
		Message said = new Message(bobId, "Bob", "", 1000, 1, "are you there?", false, "");
		said.setTime(shown.get(shown.size() - 1).getTime() + 1);
		said.setRecordUserId(ann);
		said.setGroupMemberId("");
		said.setMark("s-" + bobId);
		new MessageCenter().parserMessage(app, MessageCenter.PARSER_TYPE_XMPP_SERVER, said.toXmppString());
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upload_btn).performClick();
		held.countDown();
		waitFor(() -> bubbles(chat).size() == 7 && bubbles(chat).get(6).equals("<are you there?"));

		// the location drawn in a row the list reuses from a picture: a long press there deletes the location
		ListView rows = chatList(chat);
		View reused = rows.getAdapter().getView(3, rows.getAdapter().getView(0, null, rows), rows);
		reused.findViewById(R.id.msg_right_iv_img).performLongClick();
		idle();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete_right).performClick();
		List<Message> left = new MessageOperate().queryChatRecord(app, ann + bobId);
		assertEquals(6, left.size());
		assertFalse(left.stream().anyMatch(m -> m.getContentType() == 5));
	}

	/** Holds the voice button, the microphone records that where the recorder writes, then lets go. */
	private static void speak(ChatActivity chat, String recorded) throws Exception {
		View talk = chat.findViewById(R.id.chat_bottom_btn_voice);
		touch(talk, MotionEvent.ACTION_DOWN, 300);
		java.lang.reflect.Field recorder = ChatActivity.class.getDeclaredField("mMediaRecorder");
		recorder.setAccessible(true);
		String path = shadowOf((android.media.MediaRecorder) recorder.get(chat)).getOutputPath();
		Files.write(new File(path).toPath(), recorded.getBytes("UTF-8"));
		Thread.sleep(1100); // the recording's length (whole seconds) comes from the clock
		touch(talk, MotionEvent.ACTION_UP, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Shoots a video from the chat with the camera app: what it leaves at the path it was given, and what the
	 * device's media framework reads from it: 64x48, 2 s, and its middle frame.
	 */
	private static void shootVideo(ChatActivity chat) throws IOException {
		chat.findViewById(R.id.chat_extend_video).performClick();
		chat.findViewById(R.id.chat_video_btn_shoot).performClick();
		Intent shoot = shadowOf(chat).getNextStartedActivityForResult().intent;
		String video = output(shoot);
		Files.write(new File(video).toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		ShadowMediaMetadataRetriever.addMetadata(video, 18, "64");
		ShadowMediaMetadataRetriever.addMetadata(video, 19, "48");
		ShadowMediaMetadataRetriever.addMetadata(video, 9, "2000");
		ShadowMediaMetadataRetriever.addFrame(video, 1000000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		shadowOf(chat).receiveResult(shoot, Activity.RESULT_OK, null);
	}

	/** Long-presses the bubble at that position; returns the action pop-up it opened. */
	private static View press(Activity chat, int position, int view) {
		bubble(chat, position).findViewById(view).performLongClick();
		idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void ownMessagesAreModifiedAndTakenBackOthersCopiedForwardedAndDeleted() throws Exception {
		String ann = user("Ann"), bobId = user("Bob"), cai = user("Cai");
		signIn(ann, "Ann");
		Friend friend = new Friend();
		friend.setUserid(cai);
		friend.setNickname("Cai");
		friend.setHeadpic("");
		new FriendOperate().insert(app, friend, true);
		TestBackend.startChat();
		bob = new Device(bobId);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(ann, bobId, "Bob")).setup().get();
		bob.say(bobId, ann, 1000, 1, "send me the photo", "p-" + bobId, "");
		bob.next(); // its read receipt
		((TextView) chat.findViewById(R.id.chat_bottom_et_input)).setText("see you at 5");
		JSONObject mine = bob.next(chat.findViewById(R.id.chat_bottom_btn_ok)::performClick);
		waitFor(() -> bubbles(chat).equals(Arrays.asList("<send me the photo", ">see you at 5 (Unread)")));

		// copy; modify: the text comes back into the field and goes out as a 1009 for that mark
		press(chat, 1, R.id.msg_right_tv_text).findViewById(R.id.tv_copy_right).performClick();
		assertEquals("see you at 5", MyApplication.mApp.getClipboard());
		press(chat, 1, R.id.msg_right_tv_text).findViewById(R.id.tv_amend_right).performClick();
		TextView input = (TextView) chat.findViewById(R.id.chat_bottom_et_input);
		assertEquals("see you at 5", input.getText().toString());
		input.setText("see you at 6");
		JSONObject modify = bob.next(chat.findViewById(R.id.chat_bottom_btn_ok)::performClick);
		assertEquals(1009, modify.getInt("message_type"));
		assertEquals("see you at 6", modify.getString("content"));
		assertEquals(mine.getString("mark_id"), modify.getString("expand_par"));
		waitFor(() -> bubbles(chat).get(1).equals(">see you at 6 (Unread)"));

		// take it back: gone here, a 1008 for that mark to Bob
		View takeBack = press(chat, 1, R.id.msg_right_tv_text).findViewById(R.id.tv_back_right);
		JSONObject back = bob.next(takeBack::performClick);
		assertEquals(1008, back.getInt("message_type"));
		assertEquals(mine.getString("mark_id"), back.getString("expand_par"));
		waitFor(() -> bubbles(chat).equals(Collections.singletonList("<send me the photo")));

		// forward Bob's message to Cai: confirm, then Cai's chat opens (CHAT-15)
		press(chat, 0, R.id.msg_left_tv_text).findViewById(R.id.tv_retransmission_left).performClick();
		Intent forward = shadowOf(app).getNextStartedActivity();
		assertEquals(TrunToActivity.class.getName(), forward.getComponent().getClassName());
		TrunToActivity trunTo = Robolectric.buildActivity(TrunToActivity.class, forward).setup().get();
		ListView friends = (ListView) trunTo.findViewById(R.id.trunto_lv);
		friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
		assertEquals("Send to Cai", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_tv_title)));
		confirm();
		Intent next = shadowOf(trunTo).getNextStartedActivity();
		assertEquals(cai, next.getStringExtra("other_side_id"));
		assertEquals(ann + cai, next.getStringExtra("session_id"));
		waitFor(() -> {
			List<Message> sent = new MessageOperate().queryChatRecord(app, ann + cai);
			return sent.size() == 1 && sent.get(0).getTime() > 0 && sent.get(0).isSendSucc();
		});
		// the send is marked as under way before its request ends
		TestBackend.afterTasks();
		JSONObject forwarded = pending(cai).getJSONObject(0);
		assertEquals(1010, forwarded.getInt("message_type"));
		assertEquals("send me the photo", forwarded.getString("content"));
		assertEquals(ann, forwarded.getString("send_id"));

		// delete Bob's message here
		press(chat, 0, R.id.msg_left_tv_text).findViewById(R.id.tv_delete_left).performClick();
		// (a reload the message list's observer ran after the press holds other objects: its next reload drops it)
		waitFor(() -> bubbles(chat).isEmpty());
		assertTrue(new MessageOperate().queryChatRecord(app, ann + bobId).isEmpty());
	}

	private static String text(View view) {
		return String.valueOf(((TextView) view).getText());
	}

	@Test
	public void messagesSentWithoutNetworkFailAndGoOutWhenItReturns() throws Exception {
		String ann = user("Ann"), bobId = user("Bob");
		signIn(ann, "Ann");
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ActivityController<ChatActivity> opened = Robolectric.buildActivity(ChatActivity.class, chatWith(ann, bobId, "Bob")).setup();
		ChatActivity first = opened.get();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		TextView input = (TextView) first.findViewById(R.id.chat_bottom_et_input);
		for (String text : new String[] {"are you there?", "hello?"}) {
			input.setText(text);
			first.findViewById(R.id.chat_bottom_btn_ok).performClick();
			idle();
		}
		// the toast comes through the app-wide show_toast broadcast (BG-14)
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
		shootVideo(first);
		idle();
		// two voice clips, one after the other: each keeps what was said in it
		TextView ok = (TextView) first.findViewById(R.id.chat_bottom_btn_ok);
		for (int i = 0; i < 2 && first.findViewById(R.id.chat_bottom_btn_voice).getVisibility() != View.VISIBLE; i++) {
			ok.performClick();
		}
		speak(first, "#!AMR\nfirst");
		speak(first, "#!AMR\nsecond");
		assertTrue(bubbles(first).toString().matches(
				"\\[>are you there\\? \\(failed\\), >hello\\? \\(failed\\), >\\[pic\\] \\(failed\\)(, >\\[voice [12]”\\] \\(failed\\)){2}\\]"));
		opened.pause().stop().destroy();

		// the network is back and the chat opened again: the red mark resends one (it takes the server's
		// time, so it may move down), the connectivity broadcast all others, the video too (CHAT-16)
		shadowOf(cm).setActiveNetworkInfo(online);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(ann, bobId, "Bob")).setup().get();
		bubble(chat, 0).findViewById(R.id.msg_right_img_msg_status).performClick();
		waitFor(() -> bubbles(chat).containsAll(Arrays.asList(">are you there? (Unread)", ">hello? (failed)")));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> !bubbles(chat).toString().contains("failed"));
		TestBackend.afterTasks(); // a send is marked as under way before its request ends
		JSONArray kept = pending(bobId);
		assertEquals("are you there?", kept.getJSONObject(0).getString("content"));
		assertEquals("hello?", kept.getJSONObject(1).getString("content"));
		assertEquals(8, kept.getJSONObject(2).getInt("content_type"));
		assertEquals("#!AMR\nfirst", new String(fetch(kept.getJSONObject(3).getString("content")), "UTF-8"));
		assertEquals("#!AMR\nsecond", new String(fetch(kept.getJSONObject(4).getString("content")), "UTF-8"));
		// the app-wide receiver starts the chat service again (BG-8)
		assertEquals("com.calmetix.service.IMService", shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void nearbyAndNearbyGroupConversationsAndClearingAllMessages() throws Exception {
		String ann = user("Ann"), cai = user("Cai");
		defer(cai, "Cai", ann, 1000, "hi neighbour", 1);
		signIn(ann, "Ann");
		UnreadMessageTask fetch = new UnreadMessageTask(app, null, null);
		fetch.execute(ann);
		TestBackend.finish(fetch);
		// a message in a nearby group's room, as the chat service hands it on
		String room = "n" + ann + "t" + System.currentTimeMillis();
		Message said = new Message(room, "Hikers", "", 1001, 1, "meet at the bridge", true, "");
		said.setGroupMember(cai, "Cai", "");
		said.setRecordUserId(room);
		said.setMark("n-" + room);
		said.setModule(3);
		new MessageCenter().parserMessage(app, MessageCenter.PARSER_TYPE_XMPP_SERVER, said.toXmppString());

		// people nearby: the row opens the chat under the anonymous identity (CHAT-17)
		NearbyMessageActivity nearby = Robolectric.buildActivity(NearbyMessageActivity.class).setup().get();
		ListView list = (ListView) nearby.findViewById(R.id.nearby_message_list);
		assertEquals(Collections.singletonList("Cai|hi neighbour"), rows(list));
		click(list, 0);
		Intent chat = shadowOf(nearby).getNextStartedActivity();
		assertEquals(cai, chat.getStringExtra("other_side_id"));
		assertEquals(1, chat.getIntExtra("module", 0));
		longClick(list, 0);
		assertEquals(Arrays.asList("Chat", "Block", "Add friend", "Delete conversation"), labels(sheet()));
		sheet().get(2).performClick();
		waitFor(() -> new FriendOperate().isFriend(app, cai));
		JSONObject request = pending(cai).getJSONObject(0);
		assertEquals(1002, request.getInt("message_type"));
		longClick(list, 0);
		sheet().get(2).performClick(); // asked already
		assertEquals("Already your friend", ShadowToast.getTextOfLatestToast());

		// nearby groups: the row opens the group's chat, "delete" empties the list (CHAT-18)
		NearbyGroupMessageActivity groups = Robolectric.buildActivity(NearbyGroupMessageActivity.class).setup().get();
		ListView glist = (ListView) groups.findViewById(R.id.nearby_message_list);
		assertEquals(Collections.singletonList("Hikers|Cai:meet at the bridge"), rows(glist));
		click(glist, 0);
		chat = shadowOf(groups).getNextStartedActivity();
		assertTrue(chat.getBooleanExtra("is_group", false));
		assertEquals(room, chat.getStringExtra("session_id"));
		assertEquals(3, chat.getIntExtra("module", 0));
		longClick(glist, 0);
		assertEquals(Arrays.asList("Chat", "Delete conversation"), labels(sheet()));
		sheet().get(1).performClick();
		idle();
		assertTrue(rows(glist).isEmpty());

		// settings: clear all messages, here and on the backend (CHAT-19b)
		defer(cai, "Cai", ann, 1000, "are you coming?", 1);
		signIn(ann, "Ann");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_btn_clear_msg).performClick();
		confirm();
		assertEquals("Messages cleared", ShadowToast.getTextOfLatestToast());
		assertTrue(new MessageCenter().queryNearbyMessageList(app).isEmpty());
		TestBackend.afterTasks();
		assertEquals(0, pending(ann).length());
	}
}
