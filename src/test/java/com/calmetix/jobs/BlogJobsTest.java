package com.calmetix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.TestBackend;
import com.calmetix.activity.AlbumActivity;
import com.calmetix.activity.BlogActivity;
import com.calmetix.activity.BlogDetailActivity;
import com.calmetix.activity.BlogMainActivity;
import com.calmetix.activity.BlogMessageActivity;
import com.calmetix.activity.BlogShieldListActivity;
import com.calmetix.activity.ChatActivity;
import com.calmetix.activity.CommentActivity;
import com.calmetix.activity.EditBlogActivity;
import com.calmetix.activity.LocationShareActivity;
import com.calmetix.activity.MainActivity;
import com.calmetix.activity.PreviewActivity;
import com.calmetix.activity.PublishBlogActivity;
import com.calmetix.activity.VideoActivity;
import com.calmetix.activity.ZanOrXuListActivity;
import com.calmetix.db.MessageOperate;
import com.calmetix.entity.Blog;
import com.calmetix.entity.Group;
import com.calmetix.entity.ImageItem;
import com.calmetix.entity.LogoInfo;
import com.calmetix.entity.Message;
import com.calmetix.entity.UserBasic;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.task.BlogListTask;
import com.calmetix.task.CreateGroupTask;
import com.calmetix.task.IssueBlogTask;
import com.calmetix.task.UploadUserInfoTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The blog jobs (BLOG-1 … BLOG-17) run through their screens against the backend replacement and prosody. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlogJobsTest.TownGeocoder.class)
public class BlogJobsTest {

	/** The device's geocoding service, which answers every position with the address the test sets. */
	@Implements(Geocoder.class)
	public static class TownGeocoder {
		static String address = "";

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address found = new Address(Locale.US);
			found.setAddressLine(0, address);
			found.setLatitude(latitude);
			found.setLongitude(longitude);
			return Collections.singletonList(found);
		}
	}

	private Context app;
	private XMPPTCPConnection device;
	private boolean chat;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, MainActivity.class.getName());
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		MediaScanner scanner = new MediaScanner();
		scanner.attachInfo(app, media);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, scanner);
	}

	@After
	public void tearDown() throws Exception {
		if (chat) {
			TestBackend.stopChat();
		}
		if (device != null) {
			device.disconnect();
		}
	}

	// ---- helpers ----

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(String what, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200; i++) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out: " + what);
	}

	private String str(int id) {
		return app.getString(id);
	}

	private void expectToast(int id) throws Exception {
		waitFor("toast " + str(id), () -> str(id).equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Registers a user with a profile (nicknames repeat, e-mail addresses don't) and makes them the app's user. */
	private static String register(String nickname) throws Exception {
		String id = TestBackend.register(TestBackend.newPhone(), "pw");
		UploadUserInfoTask profile = new UploadUserInfoTask(null, null);
		profile.execute(id, nickname, "0", "30", "blog" + id + "@example.org");
		TestBackend.finish(profile);
		as(id, nickname);
		return id;
	}

	/** Makes that user the app's logged-in user. */
	private static void as(String id, String nickname) {
		MyApplication.mUser.setUserid(id);
		MyApplication.mUser.setNickname(nickname);
	}

	/** A post by the logged-in user (IssueBlogTask, as PublishBlogActivity sends it); returns its id. */
	private static String post(String text) throws Exception {
		Blog draft = new Blog();
		draft.setContent(text);
		draft.setType(1);
		draft.setLocationInfo(new LocationInfo());
		final AtomicReference<String> id = new AtomicReference<String>();
		IssueBlogTask task = new IssueBlogTask(1, MyApplication.mUser.getUserid(), new IssueBlogTask.SuccessCallback() {
			@Override
			public void success(Blog blog) {
				id.set(blog.getId());
			}
		}, null);
		task.execute(draft);
		TestBackend.finish(task);
		assertNotNull("post failed", id.get());
		return id.get();
	}

	/** What the backend lists for the logged-in user under (basis, classify): the posts and the header. */
	private static List<Blog> backendList(String basis, int classify, AtomicReference<LogoInfo> header) throws Exception {
		final List<Blog> blogs = new ArrayList<Blog>();
		BlogListTask task = new BlogListTask(new BlogListTask.SuccessCallback() {
			@Override
			public void success(ArrayList<Blog> list, LogoInfo info) {
				blogs.addAll(list);
				if (header != null) {
					header.set(info);
				}
			}
		}, null);
		task.execute(MyApplication.mUser.getUserid(), basis, "0", "0", String.valueOf(classify));
		TestBackend.finish(task);
		return blogs;
	}

	private static Intent blogPage(int classify, UserBasic basis) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogActivity.class);
		intent.putExtra("classify", classify);
		intent.putExtra("basis_user", basis);
		return intent;
	}

	private static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.fragment_blog_prlistview)).getRefreshableView();
	}

	/** The cards of a blog list as the list draws them (the header row left out). */
	private static List<View> cards(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = lv.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			rows.add(adapter.getView(i, null, lv));
		}
		return rows;
	}

	/** Lets the app's queued tasks end (a task run after them on the serial executor). */
	private static void settle() throws Exception {
		AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				return null;
			}
		};
		last.execute();
		TestBackend.finish(last);
	}

	/** Waits for the cards, then for the list's second first-page load (onCreateView and onStart each ask). */
	private static List<View> waitForCards(ListView lv, int count) throws Exception {
		waitFor(count + " cards", () -> cards(lv).size() == count);
		settle();
		return cards(lv);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void click(View root, int id) {
		assertTrue(root.findViewById(id).performClick());
		idle();
	}

	/** The action bar's right button (text or image, whichever has the listener). */
	private static void clickRight(Activity activity) {
		View text = activity.findViewById(R.id.actionbar_right_text);
		(text.hasOnClickListeners() ? text : activity.findViewById(R.id.actionbar_right_btn)).performClick();
		idle();
	}

	/** Taps the item with that text in the latest dialog. */
	private void clickInDialog(int textId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("no dialog open", dialog != null && dialog.isShowing());
		View item = find(dialog.getWindow().getDecorView(), str(textId));
		assertNotNull("no item " + str(textId), item);
		item.performClick();
		idle();
	}

	/** The text view under root whose text begins with that text. */
	private static View find(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A pull on the list by dy pixels (down > 0, up < 0), as a finger does it. */
	private static void pull(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		float y = dy > 0 ? 100 : 400;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y + dy / 3, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y + dy, 0));
		idle();
	}

	/** A small JPEG in the app's files, as the gallery or the camera leaves one. */
	private String jpeg(String name) throws Exception {
		File file = new File(app.getFilesDir(), name + System.nanoTime() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getAbsolutePath();
	}

	/** The other account on its own device (a raw Smack connection with the app's chat password), keeping the blog notices it receives. */
	private List<Message> device(String userid) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		device = new XMPPTCPConnection(config);
		device.connect();
		try {
			AccountManager.getInstance(device).createAccount(userid, "<DEFAULT_PASSWORD>");
		} catch (XMPPException.XMPPErrorException alreadyThere) {
			// an account left by an earlier run still logs in
		}
		device.login(userid, "<DEFAULT_PASSWORD>");
		final List<Message> inbox = new CopyOnWriteArrayList<Message>();
		ChatManager.getInstanceFor(device).addChatListener((c, local) -> c.addMessageListener((c2, m) -> {
			try {
				Message received = new Message().parserXmpp(m.getBody());
				if (received.getMessageType() == 1020) {
					inbox.add(received);
				}
			} catch (JSONException notFromTheApp) {
				// left over on the chat server for this account id by an earlier run
			}
		}));
		return inbox;
	}

	private static int status(String url) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			return c.getResponseCode();
		}
	}

	// ---- jobs ----

	/**
	 * BLOG-1 and BLOG-17 (the blog tab's new-post marker): my posts are listed newest first; pulling down brings
	 * a newer one, pulling up finds no older one. BLOG-2: my avatar opens my page, which has no publish button.
	 */
	@Test
	public void blogTabListsPostsPullsNewerAndOlderAndMarksNewPosts() throws Exception {
		String ann = register("Ann");
		post("first post");
		post("second post with http://example.org/x");

		MainActivity host = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class)).setup().get();
		View marker = host.findViewById(R.id.main_view_blog_new);
		waitFor("new-post marker", () -> marker.getVisibility() == View.VISIBLE);
		click(host.getWindow().getDecorView(), R.id.main_tv_blog);
		assertEquals(View.GONE, marker.getVisibility());

		Intent tab = shadowOf(shadowOf(host.getTabHost()).getSpecByTag("main_btn_blog")).getContentAsIntent();
		BlogMainActivity blog = Robolectric.buildActivity(BlogMainActivity.class, tab).setup().get();
		ListView lv = list(blog);
		List<View> cards = waitForCards(lv, 2);
		assertEquals("second post with http://example.org/x", text(cards.get(0), R.id.item_blog_tv_content));
		assertEquals("Ann", text(cards.get(0), R.id.item_blog_tv_name));
		Spanned linked = (Spanned) ((TextView) cards.get(0).findViewById(R.id.item_blog_tv_content)).getText();
		assertEquals(1, linked.getSpans(0, linked.length(), URLSpan.class).length);
		assertEquals("first post", text(cards.get(1), R.id.item_blog_tv_content));

		post("third post");
		View pullView = blog.findViewById(R.id.fragment_blog_prlistview);
		pull(pullView, 300);
		assertEquals("third post", text(waitForCards(lv, 3).get(0), R.id.item_blog_tv_content));
		lv.setSelection(lv.getCount() - 1); // scrolled to the end
		idle();
		pull(pullView, -300);
		expectToast(R.string.toast_no_new_data);
		assertEquals(3, cards(lv).size());

		// seen now: a new start of the main screen shows no marker
		MainActivity again = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class)).setup().get();
		settle();
		assertEquals(View.GONE, again.findViewById(R.id.main_view_blog_new).getVisibility());

		// BLOG-2: the avatar on a card opens that user's page (classify 4) without a publish button
		click(cards(lv).get(0), R.id.item_blog_iv_headpic);
		Intent page = next(blog, BlogActivity.class);
		assertEquals(4, page.getIntExtra("classify", 0));
		BlogActivity mine = Robolectric.buildActivity(BlogActivity.class, page).setup().get();
		assertEquals(3, waitForCards(list(mine), 3).size());
		assertFalse(mine.findViewById(R.id.actionbar_right_text).hasOnClickListeners());
		assertEquals(ann, ((UserBasic) page.getParcelableExtra("basis_user")).getUserid());
	}

	/**
	 * BLOG-3 with BLOG-16: from the blog tab's "post" button, a post with two album photos and the device's
	 * location, then one with a shot video; the checks (nothing to post, photos with a video)
	 * answer with their toasts. The feed then shows both, and their photos, video and place open their screens.
	 */
	@Test
	public void publishPhotosWithLocationThenAVideoAndOpenTheAttachments() throws Exception {
		String ann = register("Ann");
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		TownGeocoder.address = "8 Harbour Road";

		MainActivity host = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		click(host.getWindow().getDecorView(), R.id.main_tv_blog);
		clickRight(host);
		Intent publishIntent = next(host, PublishBlogActivity.class);
		assertEquals(ann, publishIntent.getStringExtra("appertain"));
		final PublishBlogActivity first = Robolectric.buildActivity(PublishBlogActivity.class, publishIntent).setup().get();
		PublishBlogActivity publish = first;
		clickRight(publish);
		expectToast(R.string.toast_publish_blug_not_content);

		// two photos from the album
		click(publish.getWindow().getDecorView(), R.id.publish_blog_bottom_iv_paizhao);
		click(publish.getWindow().getDecorView(), R.id.publish_blog_photo_btn_photo);
		Intent album = next(publish, AlbumActivity.class);
		assertEquals(2, album.getIntExtra("operate_code", 0));
		ArrayList<ImageItem> picked = new ArrayList<ImageItem>();
		for (String name : new String[] {"sea", "hill"}) {
			ImageItem item = new ImageItem();
			item.setPhotoPath(jpeg(name));
			picked.add(item);
		}
		shadowOf(publish).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_img", picked));
		idle();
		assertEquals(2, ((ViewGroup) publish.findViewById(R.id.publish_blog_photo_ll_constainer)).getChildCount());
		click(publish.getWindow().getDecorView(), R.id.publish_blog_bottom_iv_shiping);
		click(publish.getWindow().getDecorView(), R.id.publish_blog_video_btn_video);
		expectToast(R.string.toast_publish_blug_not_add);

		// the device's place
		click(publish.getWindow().getDecorView(), R.id.publish_blog_bottom_iv_weizhi);
		Thread.sleep(300);
		idle();
		TextView place = (TextView) first.findViewById(R.id.publish_blog_tv_showlocation);
		waitFor("place found", () -> {
			first.findViewById(R.id.publish_blog_location_tv_add).performClick();
			return place.getVisibility() == View.VISIBLE;
		});
		assertEquals("8 Harbour Road ", place.getText().toString());

		((TextView) publish.findViewById(R.id.publish_blog_tv_content)).setText("At the harbour");
		clickRight(publish);
		expectToast(R.string.toast_issue_blog_succ);
		assertTrue(publish.isFinishing());
		Blog photos = backendList(ann, 1, null).get(0);
		assertEquals("At the harbour", photos.getContent());
		assertEquals(2, photos.getType());
		assertEquals("8 Harbour Road ", photos.getLocationInfo().getAddress());
		String[] urls = photos.getAppendix().split(",");
		assertEquals(2, urls.length);
		assertEquals(200, status(urls[1]));

		// a shot video
		publish = Robolectric.buildActivity(PublishBlogActivity.class, publishIntent).setup().get();
		click(publish.getWindow().getDecorView(), R.id.publish_blog_bottom_iv_shiping);
		click(publish.getWindow().getDecorView(), R.id.publish_blog_video_btn_paishe);
		Intent camera = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
		File clip = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(clip)) {
			out.write(new byte[4096]);
		}
		DataSource clipSource = DataSource.toDataSource(clip.getAbsolutePath());
		ShadowMediaMetadataRetriever.addMetadata(clipSource, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(clipSource, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(clipSource, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(clipSource, 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals(View.VISIBLE, publish.findViewById(R.id.publish_blog_video_rl_video).getVisibility());
		// closed, it is no longer published: there is nothing to publish; shot again, it is back
		click(publish.getWindow().getDecorView(), R.id.publish_blog_video_iv_close);
		clickRight(publish);
		expectToast(R.string.toast_publish_blug_not_content);
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, new Intent());
		click(publish.getWindow().getDecorView(), R.id.publish_blog_bottom_iv_paizhao);
		click(publish.getWindow().getDecorView(), R.id.publish_blog_photo_btn_photo);
		expectToast(R.string.toast_publish_blug_not_add);
		clickRight(publish);
		expectToast(R.string.toast_issue_blog_succ);
		Blog video = backendList(ann, 1, null).get(0);
		assertEquals(4, video.getType());
		String[] thumbAndFile = video.getAppendix().split(",");
		assertEquals(2, thumbAndFile.length);
		assertEquals(200, status(thumbAndFile[1]));
		// made again by the system with the place panel open: its "add" has no screen to answer and does nothing
		ActivityController<PublishBlogActivity> placing = Robolectric.buildActivity(PublishBlogActivity.class, publishIntent).setup();
		click(placing.get().getWindow().getDecorView(), R.id.publish_blog_bottom_iv_weizhi);
		PublishBlogActivity again = placing.recreate().get();
		again.findViewById(R.id.publish_blog_location_tv_add).performClick();
		idle();
		assertEquals(View.GONE, again.findViewById(R.id.publish_blog_tv_showlocation).getVisibility());

		// BLOG-16: the feed shows both; photo, video and place open their screens
		Intent tab = shadowOf(shadowOf(host.getTabHost()).getSpecByTag("main_btn_blog")).getContentAsIntent();
		BlogMainActivity feed = Robolectric.buildActivity(BlogMainActivity.class, tab).setup().get();
		List<View> cards = waitForCards(list(feed), 2);
		ViewGroup shots = (ViewGroup) cards.get(1).findViewById(R.id.item_blog_ll_container);
		click(shots, R.id.layout_multimedia_photo2_iv_2);
		Intent preview = next(feed, PreviewActivity.class);
		assertEquals(1, preview.getIntExtra("show_index", -1));
		assertEquals(urls[1], ((ImageItem) preview.getParcelableArrayListExtra("show_images").get(1)).getPhotoPath());
		click(cards.get(1), R.id.item_blog_tv_location);
		assertEquals("31.23,121.47", next(feed, LocationShareActivity.class).getStringExtra("latlng"));
		((ViewGroup) cards.get(0).findViewById(R.id.item_blog_ll_container)).getChildAt(0).performClick();
		Intent player = next(feed, VideoActivity.class);
		assertEquals(thumbAndFile[1], player.getStringExtra("url"));
		assertEquals(thumbAndFile[0], player.getStringExtra("thumUrl"));
	}

	/**
	 * BLOG-6, BLOG-15, BLOG-7, BLOG-8: Bob likes Ann's post and comments on it from the list (an empty send does
	 * nothing). Ann's blog messages, fetched when her chat connects, lead to the post's detail: the like count,
	 * the like and the comment; she answers the comment (Bob's device hears of it) and opens who liked it.
	 * BLOG-4, BLOG-5: from her chat with Bob (his new post marked, BLOG-17) she opens his page (BLOG-2), likes,
	 * dislikes instead and takes that back; counts and highlight follow, the backend keeps one review, each vote
	 * reaches Bob's device over the chat server. Bob, following her answer's notice, sees it marked.
	 */
	@Test
	public void votesAndCommentsReachTheAuthorsWhoAnswerFromTheDetail() throws Exception {
		String bob = register("Bob");
		String bobsPost = post("Bob's view");
		String ann = register("Ann");
		String devId = post("Ann's garden");
		as(bob, "Bob");
		BlogActivity page = Robolectric.buildActivity(BlogActivity.class, blogPage(4, new UserBasic(ann, "Ann", ""))).setup().get();
		ListView lv = list(page);
		// a second tap while the first is under way counts for nothing
		View good = waitForCards(lv, 1).get(0).findViewById(R.id.item_blog_rl_good);
		good.performClick();
		good.performClick();
		waitFor("liked", () -> text(cards(lv).get(0), R.id.item_blog_tv_good).equals(str(R.string.btn_good) + "(1)"));
		TestBackend.afterTasks();
		idle();
		assertEquals(str(R.string.btn_good) + "(1)", text(cards(lv).get(0), R.id.item_blog_tv_good));
		click(cards(lv).get(0), R.id.item_blog_rl_leave);
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, next(page, CommentActivity.class)).setup().get();
		ListView commentList = (ListView) comments.findViewById(R.id.comment_lv);
		click(comments.getWindow().getDecorView(), R.id.comment_btn_send);
		Thread.sleep(300);
		idle();
		assertEquals(0, commentList.getAdapter().getCount());
		((TextView) comments.findViewById(R.id.comment_et_input)).setText("Lovely roses");
		click(comments.getWindow().getDecorView(), R.id.comment_btn_send);
		waitFor("comment listed", () -> commentList.getAdapter().getCount() == 1);
		View row = commentList.getAdapter().getView(0, null, commentList);
		assertEquals("Lovely roses", text(row, R.id.item_comment_tv_content));
		assertEquals("Bob", text(row, R.id.item_comment_tv_name));

		// Ann: the like notice waited on the server and arrives with her chat login
		as(ann, "Ann");
		TestBackend.startChat();
		chat = true;
		List<Message> bobsDevice = device(bob);
		waitFor("blog message stored", () -> new MessageOperate().queryBlogMsg(app).size() == 1);
		BlogMessageActivity messages = Robolectric.buildActivity(BlogMessageActivity.class).setup().get();
		ListView messageList = (ListView) messages.findViewById(R.id.blog_message_list);
		View notice = messageList.getAdapter().getView(0, null, messageList);
		assertTrue(text(notice, R.id.blog_message_tv_content).startsWith("Bob " + str(R.string.blog_msg_zan_content)));
		messageList.performItemClick(notice, 0, 0);
		assertTrue(new MessageOperate().queryBlogMsg(app).get(0).isRead());
		Intent detailIntent = next(messages, BlogDetailActivity.class);
		assertEquals(devId, detailIntent.getStringExtra("blog_id"));
		BlogDetailActivity detail = Robolectric.buildActivity(BlogDetailActivity.class, detailIntent).setup().get();
		waitFor("detail", () -> detail.findViewById(R.id.blog_detail_ll_card).getVisibility() == View.VISIBLE);
		assertEquals("Ann's garden", text(detail.getWindow().getDecorView(), R.id.blog_detail_tv_content));
		assertEquals("1" + str(R.string.reply_zan) + " ", text(detail.getWindow().getDecorView(), R.id.blog_detail_tv_count));
		ViewGroup thread = (ViewGroup) detail.findViewById(R.id.blog_detail_reply_ll_container);
		assertEquals(2, thread.getChildCount());
		View comment = find(thread, "Lovely roses");
		assertNotNull(find(thread, str(R.string.blog_comment_zan)));
		while (comment.getParent() != thread) {
			comment = (View) comment.getParent();
		}

		click(comment, R.id.item_comment_tv_reply);
		TextView input = (TextView) detail.findViewById(R.id.blog_detailet_input);
		assertEquals(str(R.string.reply) + " Bob", input.getHint().toString());
		input.setText("Thank you");
		click(detail.getWindow().getDecorView(), R.id.blog_detailbtn_send);
		ViewGroup answers = (ViewGroup) comment.findViewById(R.id.item_comment_ll_replies_container);
		waitFor("answer shown", () -> answers.getChildCount() == 1);
		assertTrue(text(answers.getChildAt(0), R.id.item_reply_tv_content).startsWith("Ann " + str(R.string.reply) + " Bob: Thank you"));
		waitFor("notice on Bob's device", () -> bobsDevice.size() == 1);
		assertEquals(1020, bobsDevice.get(0).getMessageType());
		String[] target = bobsDevice.get(0).getExpandPar().split(",");
		assertEquals(devId, target[0]);

		// who liked it: Bob, whose entry leads back to the post
		click(detail.getWindow().getDecorView(), R.id.blog_detail_tv_count);
		Intent whoIntent = next(detail, ZanOrXuListActivity.class);
		ZanOrXuListActivity who = Robolectric.buildActivity(ZanOrXuListActivity.class, whoIntent).setup().get();
		ExpandableListView votes = (ExpandableListView) who.findViewById(R.id.zan_xu_listview);
		waitFor("likers", () -> votes.getExpandableListAdapter().getChildrenCount(0) == 1);
		View liker = votes.getExpandableListAdapter().getChildView(0, 0, false, null, votes);
		assertEquals("Bob", text(liker, R.id.zan_xu_tv_nickname));
		votes.performItemClick(liker, 1, 0);
		Intent back = next(who, BlogDetailActivity.class);
		assertEquals(devId, back.getStringExtra("blog_id"));
		assertEquals(bob, ((UserBasic) back.getParcelableExtra("user")).getUserid());

		// BLOG-2 from a chat with Bob (CHAT-20), then BLOG-4 and BLOG-5 on his post
		ChatActivity talk = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
				.putExtra("other_side_id", bob).putExtra("other_side_name", "Bob").putExtra("session_id", bob)).setup().get();
		waitFor("new-post marker", () -> talk.findViewById(R.id.actionbar_view_new).getVisibility() == View.VISIBLE);
		clickRight(talk);
		BlogActivity bobsPage = Robolectric.buildActivity(BlogActivity.class, next(talk, BlogActivity.class)).setup().get();
		ListView bobs = list(bobsPage);
		click(waitForCards(bobs, 1).get(0), R.id.item_blog_rl_good);
		waitFor("liked", () -> text(cards(bobs).get(0), R.id.item_blog_tv_good).equals(str(R.string.btn_good) + "(1)"));
		assertEquals(app.getResources().getColor(R.color.item_blog_bottom_btn_selected),
				((TextView) cards(bobs).get(0).findViewById(R.id.item_blog_tv_good)).getCurrentTextColor());
		waitFor("like notice", () -> bobsDevice.size() == 2);
		assertEquals(4, bobsDevice.get(1).getModule());
		assertEquals("1,1,Bob's view", bobsDevice.get(1).getContent());
		assertEquals(bobsPost, bobsDevice.get(1).getExpandPar());
		click(cards(bobs).get(0), R.id.item_blog_rl_bad);
		waitFor("disliked", () -> text(cards(bobs).get(0), R.id.item_blog_tv_bad).equals(str(R.string.btn_bad) + "(1)"));
		assertEquals(str(R.string.btn_good), text(cards(bobs).get(0), R.id.item_blog_tv_good));
		Blog stored = backendList(bob, 4, null).get(0);
		assertEquals(0, stored.getLaud());
		assertEquals(1, stored.getHiss());
		waitFor("dislike notice", () -> bobsDevice.size() == 3);
		assertEquals("2,1,Bob's view", bobsDevice.get(2).getContent());
		click(cards(bobs).get(0), R.id.item_blog_rl_bad);
		waitFor("dislike taken back", () -> text(cards(bobs).get(0), R.id.item_blog_tv_bad).equals(str(R.string.btn_bad)));
		assertEquals(0, backendList(bob, 4, null).get(0).getHiss());

		// Bob opens the post from that notice: Ann's answer is marked
		as(bob, "Bob");
		Intent fromNotice = new Intent(app, BlogDetailActivity.class).putExtra("blog_id", target[0])
				.putExtra("rep_id", target[1]).putExtra("user", new UserBasic(ann, "Ann", ""));
		BlogDetailActivity bobsView = Robolectric.buildActivity(BlogDetailActivity.class, fromNotice).setup().get();
		ViewGroup bobsThread = (ViewGroup) bobsView.findViewById(R.id.blog_detail_reply_ll_container);
		waitFor("Bob's detail", () -> bobsThread.getChildCount() == 2);
		View marked = (View) find(bobsThread, "Ann " + str(R.string.reply) + " Bob: Thank you").getParent();
		assertEquals(View.VISIBLE, marked.findViewById(R.id.item_reply_view).getVisibility());

		// BLOG-7 from the detail: his new comment there reaches Ann, who wrote the post
		((TextView) bobsView.findViewById(R.id.blog_detailet_input)).setText("Still lovely");
		click(bobsView.getWindow().getDecorView(), R.id.blog_detailbtn_send);
		waitFor("comment shown", () -> find(bobsThread, "Still lovely") != null);
		TestBackend.afterTasks();
		JSONArray toAnn = ChatSupport.pending(ann);
		assertEquals(1, toAnn.length());
		assertEquals(1020, toAnn.getJSONObject(0).getInt("message_type"));
		assertEquals("4", toAnn.getJSONObject(0).getString("content"));
	}

	private int cardColor(View card) {
		return ((CardView) card.findViewById(R.id.item_blog_cardview)).getCardBackgroundColor().getDefaultColor();
	}

	/** BLOG-9, BLOG-10, BLOG-11: my post's menu closes and reopens it, edits it, deletes one (its detail then
	 * fails to load: hint only), and closes all. */
	@Test
	public void ownPostMenuClosesReopensEditsDeletesAndClosesAll() throws Exception {
		String ann = register("Ann");
		post("old news");
		post("draft");
		post("keep");
		int closed = app.getResources().getColor(R.color.item_blog_close_bg);
		ActivityController<BlogMainActivity> tab = Robolectric.buildActivity(BlogMainActivity.class).setup();
		ListView lv = list(tab.get());
		click(waitForCards(lv, 3).get(2), R.id.item_blog_iv_ext);
		clickInDialog(R.string.dialog_close_blog);
		expectToast(R.string.toast_operate_succ);
		assertEquals(closed, cardColor(cards(lv).get(2)));
		assertEquals(1, backendList(ann, 1, null).get(2).getClosed());
		click(cards(lv).get(2), R.id.item_blog_iv_ext);
		clickInDialog(R.string.dialog_open_blog);
		expectToast(R.string.toast_operate_succ);
		assertEquals(0, backendList(ann, 1, null).get(2).getClosed());

		click(cards(lv).get(1), R.id.item_blog_iv_ext);
		clickInDialog(R.string.dialog_edit_blog);
		EditBlogActivity edit = Robolectric.buildActivity(EditBlogActivity.class, next(tab.get(), EditBlogActivity.class)).setup().get();
		assertEquals("draft", text(edit.getWindow().getDecorView(), R.id.edit_blog_tv_content));
		((TextView) edit.findViewById(R.id.edit_blog_tv_content)).setText("final text");
		clickRight(edit);
		waitFor("edit saved", edit::isFinishing);
		tab.pause().stop().restart().start().resume(); // back on the list, which reloads
		waitFor("edited card", () -> cards(lv).get(1).findViewById(R.id.item_blog_tv_edit).getVisibility() == View.VISIBLE);
		assertEquals("final text", text(cards(lv).get(1), R.id.item_blog_tv_content));

		String gone = backendList(ann, 1, null).get(0).getId();
		click(cards(lv).get(0), R.id.item_blog_iv_ext);
		clickInDialog(R.string.dialog_delete_blog);
		waitForCards(lv, 2);
		assertEquals(2, backendList(ann, 1, null).size());
		// a deleted post's detail (from an old notice) shows only the hint
		BlogDetailActivity detail = Robolectric.buildActivity(BlogDetailActivity.class, new Intent(app, BlogDetailActivity.class)
				.putExtra("blog_id", gone).putExtra("user", new UserBasic(ann, "Ann", ""))).setup().get();
		waitFor("hint", () -> detail.findViewById(R.id.blog_detail_tv_tishi).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, detail.findViewById(R.id.blog_detail_ll_card).getVisibility());
		click(cards(lv).get(0), R.id.item_blog_iv_ext);
		clickInDialog(R.string.dialog_close_all_blog);
		expectToast(R.string.toast_operate_succ);
		for (View card : cards(lv)) {
			assertEquals(closed, cardColor(card));
		}
		for (Blog blog : backendList(ann, 1, null)) {
			assertEquals(1, blog.getClosed());
		}
	}

	/**
	 * BLOG-12, BLOG-13: on others' pages Ann hides one post of Bob's, locks Bob out (he no longer sees her posts)
	 * and shields Carl (his posts are gone for her); the header's shield list shows each in its group, and
	 * taking Carl off it brings his posts back.
	 */
	@Test
	public void othersPostsHiddenLockedOutShieldedAndTheShieldUndone() throws Exception {
		String bob = register("Bob");
		post("b1");
		post("b2");
		String carl = register("Carl");
		post("c1");
		String ann = register("Ann");
		post("a1");
		BlogActivity bobs = Robolectric.buildActivity(BlogActivity.class, blogPage(4, new UserBasic(bob, "Bob", ""))).setup().get();
		ListView lv = list(bobs);
		click(waitForCards(lv, 2).get(0), R.id.item_blog_iv_ext);
		clickInDialog(R.string.dialog_hide_blog);
		expectToast(R.string.toast_operate_succ);
		assertEquals("b1", text(waitForCards(lv, 1).get(0), R.id.item_blog_tv_content));
		click(cards(lv).get(0), R.id.item_blog_iv_ext);
		clickInDialog(R.string.dialog_lockout_blog);
		expectToast(R.string.toast_operate_succ);
		waitForCards(lv, 0);
		as(bob, "Bob");
		assertEquals(0, backendList(ann, 4, null).size());
		as(ann, "Ann");

		Intent carlsIntent = blogPage(4, new UserBasic(carl, "Carl", ""));
		BlogActivity carls = Robolectric.buildActivity(BlogActivity.class, carlsIntent).setup().get();
		click(waitForCards(list(carls), 1).get(0), R.id.item_blog_iv_ext);
		clickInDialog(R.string.dialog_shield);
		expectToast(R.string.toast_operate_succ);
		carls = Robolectric.buildActivity(BlogActivity.class, carlsIntent).setup().get();
		ListView carlsList = list(carls);
		Thread.sleep(300);
		waitForCards(carlsList, 0);

		click(carls.getWindow().getDecorView(), R.id.view_header_tv_shield);
		BlogShieldListActivity shields = Robolectric.buildActivity(BlogShieldListActivity.class,
				next(carls, BlogShieldListActivity.class)).setup().get();
		ExpandableListView groups = (ExpandableListView) shields.findViewById(R.id.blog_shield_list_lv_list);
		waitFor("shield list", () -> groups.getExpandableListAdapter() != null);
		assertEquals(str(R.string.block_blog_friend), groups.getExpandableListAdapter().getGroup(0));
		assertEquals(bob, ((UserBasic) groups.getExpandableListAdapter().getChild(0, 0)).getUserid());
		assertEquals(str(R.string.shield_blog_friend), groups.getExpandableListAdapter().getGroup(1));
		assertEquals(carl, ((UserBasic) groups.getExpandableListAdapter().getChild(1, 0)).getUserid());
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_btn_confirm).performClick();
		waitFor("Carl off the list", () -> groups.getExpandableListAdapter().getChildrenCount(1) == 0);
		assertEquals(1, groups.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(1, backendList(carl, 4, null).size());
	}

	/**
	 * BLOG-14 with BLOG-2 for a group: the owner's group page (as the chat's right button opens it) takes a
	 * description (not an empty one) and a background from the album, and its "post" button publishes to the group.
	 */
	@Test
	public void groupPageHeaderTakesADescriptionAndABackground() throws Exception {
		register("Ann");
		Group group = new Group();
		group.setName("Climbers");
		CreateGroupTask create = new CreateGroupTask(null, null);
		create.execute(group);
		TestBackend.finish(create);
		String groupId = group.getId();
		BlogActivity page = Robolectric.buildActivity(BlogActivity.class, blogPage(2, new UserBasic(groupId, "Climbers", ""))).setup().get();
		TextView desc = (TextView) page.findViewById(R.id.view_header_tv_user_desc);
		waitFor("header", () -> str(R.string.add_desc).equals(desc.getText().toString()));
		// the page loads its first page twice (on create and on start): the second load, if it ended after the
		// upload, would show the header as it was before
		TestBackend.afterTasks();
		idle();
		desc.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_edit_confirm).performClick();
		assertTrue(dialog.isShowing());
		((TextView) dialog.findViewById(R.id.dialog_edit_et_content)).setText("Weekend climbs");
		dialog.findViewById(R.id.dialog_edit_confirm).performClick();
		assertFalse(dialog.isShowing());
		waitFor("description", () -> "Weekend climbs".equals(desc.getText().toString()));
		AtomicReference<LogoInfo> header = new AtomicReference<LogoInfo>();
		backendList(groupId, 2, header);
		assertEquals("Weekend climbs", header.get().getDesc());

		click(page.getWindow().getDecorView(), R.id.view_header_tv_add_bg);
		clickInDialog(R.string.photo_album);
		Intent album = next(page, AlbumActivity.class);
		assertEquals(4, album.getIntExtra("operate_code", 0));
		shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("img_path", jpeg("wall")));
		waitFor("background stored", () -> {
			try {
				backendList(groupId, 2, header);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return !header.get().getBgUrl().isEmpty();
		});
		assertEquals(200, status(header.get().getBgUrl()));

		clickRight(page);
		Intent publish = next(page, PublishBlogActivity.class);
		assertEquals(2, publish.getIntExtra("classify", 0));
		assertEquals(groupId, publish.getStringExtra("appertain"));
	}
}
