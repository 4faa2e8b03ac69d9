package com.calmetix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.TestBackend;
import com.calmetix.activity.AddFriendActivity;
import com.calmetix.activity.AddNearbyGroupActivity;
import com.calmetix.activity.AdsCityActivity;
import com.calmetix.activity.AdsCountryActivity;
import com.calmetix.activity.AdsProvinceActivity;
import com.calmetix.activity.AlbumActivity;
import com.calmetix.activity.BlogActivity;
import com.calmetix.activity.BlogMainActivity;
import com.calmetix.activity.ChatActivity;
import com.calmetix.activity.ClipActivity;
import com.calmetix.activity.ContactsMainActivity;
import com.calmetix.activity.DualInfoActivity;
import com.calmetix.activity.LocationShareActivity;
import com.calmetix.activity.MainActivity;
import com.calmetix.activity.NearbyMainActivity;
import com.calmetix.activity.PhotosActivity;
import com.calmetix.activity.PreviewActivity;
import com.calmetix.activity.PublishBlogActivity;
import com.calmetix.activity.SearchResultActivity;
import com.calmetix.activity.SettingActivity;
import com.calmetix.activity.UserInfoActivity;
import com.calmetix.activity.WorldMainActivity;
import com.calmetix.entity.Blog;
import com.calmetix.entity.Country;
import com.calmetix.entity.Friend;
import com.calmetix.entity.ImageItem;
import com.calmetix.entity.Photo;
import com.calmetix.entity.PhotoBucket;
import com.calmetix.entity.Province;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.net.HttpConfig;
import com.calmetix.task.AddFriendTask;
import com.calmetix.task.IssueBlogTask;
import com.calmetix.task.LoginTask;
import com.calmetix.task.SetLocationTask;
import com.calmetix.task.UploadPhotoTask;
import com.calmetix.task.UploadUserInfoTask;
import com.calmetix.widget.wheel.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** NAV, PRO and ANON jobs: the main screen's tabs, the "me" page, profiles and their photos. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	/** NAV-1: the four tabs, the action-bar button each tab and sub-page asks for, and Back. */
	@Test
	public void tabsAndActionBarButton() throws Exception {
		String me = signIn("Tabs");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("is_regist", false)).setup();
		MainActivity main = c.get();
		View bar = main.findViewById(R.id.main_actionbar);
		TextView title = bar.findViewById(R.id.actionbar_title), right = bar.findViewById(R.id.actionbar_right_text);
		assertEquals("main_btn_contact", main.getTabHost().getCurrentTabTag());
		assertEquals(str(R.string.top_title_contact), title.getText().toString());
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(View.GONE, right.getVisibility());

		// the contacts screen's friends page asks for "add"
		ContactsMainActivity contacts = tab(main, "main_btn_contact", ContactsMainActivity.class);
		// Switching pages posts work to the main looper; the button is checked only after it runs.
		contacts.findViewById(R.id.contacts_main_top_tab_two).performClick();
		idle();
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals(str(R.string.add), right.getText().toString());
		right.performClick();
		assertEquals(AddFriendActivity.class.getName(), nextClass(main));

		main.findViewById(R.id.main_tv_blog).performClick();
		assertEquals("main_btn_blog", main.getTabHost().getCurrentTabTag());
		assertEquals(str(R.string.issue), right.getText().toString());
		right.performClick();
		Intent publish = next(main);
		assertEquals(PublishBlogActivity.class.getName(), publish.getComponent().getClassName());
		// The publish screen is asked for the user's own feed, with the user's own id as
		// "appertain".
		assertEquals(1, publish.getIntExtra("classify", 0));
		assertEquals(me, publish.getStringExtra("appertain"));

		main.findViewById(R.id.main_tv_nearby).performClick();
		assertEquals(str(R.string.more), right.getText().toString());
		right.performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.calmetix.receiver_type_nearby_friend_dialog".equals(i.getAction())));
		// the nearby screen's groups page asks for "add"
		NearbyMainActivity nearby = tab(main, "main_btn_nearby", NearbyMainActivity.class);
		nearby.findViewById(R.id.nearby_main_top_tab_two).performClick();
		idle();
		assertEquals(str(R.string.add), right.getText().toString());
		right.performClick();
		assertEquals(AddNearbyGroupActivity.class.getName(), nextClass(main));

		main.findViewById(R.id.main_tv_world).performClick();
		assertEquals("main_btn_world", main.getTabHost().getCurrentTabTag());
		assertEquals(str(R.string.top_title_world), title.getText().toString());
		assertEquals(View.GONE, right.getVisibility());
		// back on contacts, the friends page's button is there again
		main.findViewById(R.id.main_tv_contact).performClick();
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals(str(R.string.add), right.getText().toString());

		// the chosen tab outlives a recreation; Back goes to the home screen and leaves the app running
		main.findViewById(R.id.main_tv_world).performClick();
		// The chosen tab must survive recreation of the activity.
		main = c.recreate().get();
		assertEquals("main_btn_world", main.getTabHost().getCurrentTabTag());
		// Only ACTION_DOWN is sent here, unlike pressBack. MainActivity is expected to start the
		// home screen instead of finishing.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(next(main).hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());
	}

	/** NAV-2: the me page shows the user and leads to the profile, settings, anonymous profile and links. */
	@Test
	public void mePage() throws Exception {
		String me = signIn("Mia");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WorldMainActivity world = tab(main, "main_btn_world", WorldMainActivity.class);
		assertEquals("Mia", text(world, R.id.me_tv_nickname));
		assertEquals("ID:" + me, text(world, R.id.me_tv_userid));

		world.findViewById(R.id.me_rl_info).performClick();
		Intent info = next(world);
		assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(me, info.getStringExtra("friend_id"));
		world.findViewById(R.id.me_rl_setting).performClick();
		assertEquals(SettingActivity.class.getName(), nextClass(world));
		world.findViewById(R.id.me_rl_anonymity).performClick();
		assertEquals(DualInfoActivity.class.getName(), nextClass(world));
		world.findViewById(R.id.me_rl_extapplink_diancan).performClick();
		// This link opens nothing and shows a toast.
		assertEquals(str(R.string.toast_create_app), ShadowToast.getTextOfLatestToast());

		// a sibling app that is not installed: its store page, in the browser when no store app is there
		world.findViewById(R.id.me_rl_extapplink_store).performClick();
		// With no store app installed and activity checks still off, the market: link is what gets
		// started.
		assertEquals("market://details?id=com.calmetix.market", next(world).getDataString());
		ShadowPackageManager pm = shadowOf(world.getPackageManager());
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		install(pm, new ComponentName("org.example.browser", "org.example.browser.Browse"), web);
		// From here, startActivity fails for an intent that no installed activity answers. The
		// market link then has nowhere to go, and the https page is expected instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		world.findViewById(R.id.me_rl_extapplink_store).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.calmetix.market", next(world).getDataString());
		// one that is installed: the app itself
		IntentFilter start = new IntentFilter(Intent.ACTION_MAIN);
		start.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName launcher = new ComponentName("com.calmetix.channel", "com.calmetix.channel.Start");
		// Once a launcher activity exists in that package, the link starts it directly.
		install(pm, launcher, start);
		world.findViewById(R.id.me_rl_extapplink_news).performClick();
		assertEquals(launcher, next(world).getComponent());
	}

	/** NAV-3: a new post in the user's feed lights the dot on the blog tab; opening the tab clears it. */
	@Test
	public void newBlogDot() throws Exception {
		String me = signIn("Dot");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		View dot = c.get().findViewById(R.id.main_view_blog_new);
		// Lets the start-up check finish first, so GONE is not just a value read before it ran.
		settle();
		assertEquals(View.GONE, dot.getVisibility());

		post(me, "hello");
		// The test relies on a stop and start of the screen to look for new posts again.
		c.stop().start();
		waitFor(() -> dot.getVisibility() == View.VISIBLE);
		c.get().findViewById(R.id.main_tv_blog).performClick();
		assertEquals(View.GONE, dot.getVisibility());
		// once the blog tab has shown the post, the next start finds nothing new
		BlogMainActivity blog = tab(c.get(), "main_btn_blog", BlogMainActivity.class);
		ListView posts = ((PullToRefreshListView) blog.findViewById(R.id.fragment_blog_prlistview)).getRefreshableView();
		// As in otherUsersProfile, a count of 2 means the one post has reached the list.
		waitFor(() -> posts.getAdapter().getCount() == 2);
		c.stop().start();
		settle();
		assertEquals(View.GONE, dot.getVisibility());
	}

	/** PRO-1, PRO-2: the own profile shown, edited row by row and saved. */
	@Test
	public void ownProfileEditAndSave() throws Exception {
		signIn("Ann");
		// Both coordinates are exact in binary floating point, so rounding cannot change the
		// expected "23.125,113.25".
		new SetLocationTask(new LocationInfo(23.125, 113.25)).run();
		UserInfoActivity info = ownProfile();
		assertEquals("Ann", text(info, R.id.uinfo_tv_nickname_value));
		assertEquals(MyApplication.mUser.getPhone(), text(info, R.id.uinfo_tv_phonenum_value));
		assertEquals(View.GONE, info.findViewById(R.id.user_info_ll_bottom).getVisibility());
		TextView right = info.findViewById(R.id.uinfo_actionbar).findViewById(R.id.actionbar_right_text);
		assertEquals(str(R.string.btn_edit), right.getText().toString());
		// With no photos, the grid holds only the "+" tile.
		assertEquals(1, ((GridView) info.findViewById(R.id.uinfo_gv_photos)).getAdapter().getCount());
		// The location row takes taps only once the profile's location has loaded.
		waitFor(() -> info.findViewById(R.id.uinfo_rl_location).hasOnClickListeners());
		info.findViewById(R.id.uinfo_rl_location).performClick();
		Intent map = next(info);
		assertEquals(LocationShareActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("23.125,113.25", map.getStringExtra("latlng"));

		// rows ignore taps until "edit"
		Dialog before = ShadowDialog.getLatestDialog();
		info.findViewById(R.id.uinfo_rl_nickname).performClick();
		assertSame(before, ShadowDialog.getLatestDialog());
		right.performClick();
		assertEquals(str(R.string.btn_save), right.getText().toString());

		info.findViewById(R.id.uinfo_rl_nickname).performClick();
		Dialog edit = latestDialog();
		assertEquals("Ann", ((EditText) edit.findViewById(R.id.dialog_edit_et_content)).getText().toString());
		// An empty value must leave the dialog open, so the next typeAndConfirm still finds the
		// same dialog.
		typeAndConfirm("");
		assertTrue("an empty nickname keeps the dialog open", edit.isShowing());
		// The trailing blanks are there on purpose: the row and the saved nickname must read
		// "Anna".
		typeAndConfirm("Anna  ");
		assertFalse(edit.isShowing());
		info.findViewById(R.id.uinfo_rl_signature).performClick();
		typeAndConfirm("Hello there");
		info.findViewById(R.id.uinfo_rl_school).performClick();
		typeAndConfirm("Sun Yat-sen University");
		info.findViewById(R.id.uinfo_rl_gender).performClick();
		sheetItem(1).performClick();
		Calendar now = Calendar.getInstance();
		info.findViewById(R.id.uinfo_rl_birthday).performClick();
		// December 31 of the current year has not come yet, or is today; either way the age is 0.
		pickDate(now.get(Calendar.YEAR), 12, 31);
		assertEquals("a birthday still to come this year is age 0", "0", text(info, R.id.uinfo_tv_age_value));
		info.findViewById(R.id.uinfo_rl_birthday).performClick();
		pickDate(1990, 3, 25);
		// Calendar.MONTH is 0-based, so 2 is March. Before March 25 the 1990 birthday is still
		// ahead and one year comes off. In the year 34 past 1990, March 24 gives 33 and March 25
		// gives 34.
		int age = now.get(Calendar.YEAR) - 1990
				- (now.get(Calendar.MONTH) < 2 || now.get(Calendar.MONTH) == 2 && now.get(Calendar.DAY_OF_MONTH) < 25 ? 1 : 0);
		assertEquals("Anna", text(info, R.id.uinfo_tv_nickname_value));
		assertEquals("1990-3-25", text(info, R.id.uinfo_tv_birthday_value));
		assertEquals(str(R.string.star_aries), text(info, R.id.uinfo_tv_constellation_value));
		assertEquals(String.valueOf(age), text(info, R.id.uinfo_tv_age_value));

		// Back while editing asks first; "cancel" stays
		pressBack(info);
		latestDialog().findViewById(R.id.dialog_custom_btn_cancel).performClick();
		assertFalse(info.isFinishing());
		right.performClick();
		waitFor(() -> "Anna".equals(MyApplication.mUser.getNickname()));
		assertEquals(str(R.string.btn_edit), right.getText().toString());
		assertEquals(age, MyApplication.mUser.getAge());
		info.findViewById(R.id.uinfo_actionbar).findViewById(R.id.actionbar_left_btn).performClick();
		assertTrue(info.isFinishing());

		// what the server now holds, as the profile shows it next time
		UserInfoActivity again = ownProfile();
		assertEquals("Anna", text(again, R.id.uinfo_tv_nickname_value));
		assertEquals("Sun Yat-sen University", text(again, R.id.uinfo_tv_school_value));
		assertEquals(str(R.string.woman), text(again, R.id.uinfo_tv_gender_value));
		assertEquals(str(R.string.star_aries), text(again, R.id.uinfo_tv_constellation_value));
	}

	/** PRO-3: the address picker, country (searched) then province then city; Back cancels it. */
	@Test
	public void addressPicker() throws Exception {
		signIn("Ada");
		UserInfoActivity info = ownProfile();
		info.findViewById(R.id.uinfo_actionbar).findViewById(R.id.actionbar_right_text).performClick();
		info.findViewById(R.id.uinfo_rl_address).performClick();
		pickAddress(info, "UNITED", "United Kingdom", "England", "London");
		assertEquals("United Kingdom-England-London", text(info, R.id.uinfo_tv_address_value));

		// Back in the province list cancels the whole pick
		info.findViewById(R.id.uinfo_rl_lives_in).performClick();
		// Country, province and city each report back to the screen that started them, so a cancel
		// deep in the chain must reach the profile as RESULT_CANCELED.
		IntentForResult toCountry = nextForResult(info, AdsCountryActivity.class);
		AdsCountryActivity country = Robolectric.buildActivity(AdsCountryActivity.class, toCountry.intent).setup().get();
		ListView all = country.findViewById(R.id.ads_country_lst);
		waitFor(() -> all.getAdapter() != null);
		tapItem(all, "Japan");
		IntentForResult toProvince = nextForResult(country, AdsProvinceActivity.class);
		AdsProvinceActivity province = Robolectric.buildActivity(AdsProvinceActivity.class, toProvince.intent).setup().get();
		pressBack(province);
		result(country, toProvince, province);
		result(info, toCountry, country);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(country).getResultCode());
		// A cancelled pick leaves the row empty.
		assertEquals("", text(info, R.id.uinfo_tv_lives_in_value));

		// saved with the profile
		info.findViewById(R.id.uinfo_actionbar).findViewById(R.id.actionbar_right_text).performClick();
		// The loading dialog is taken right after "save", so waiting for it to hide means the save
		// has finished.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertEquals("United Kingdom-England-London", text(ownProfile(), R.id.uinfo_tv_address_value));
	}

	/** PRO-4, PRO-5 (and PRO-9's reachable part): own photos added from the album, viewed, deleted; 8 at most. */
	@Test
	public void profilePhotos() throws Exception {
		String me = signIn("Pia");
		DeviceImages.install();
		DeviceImages.put(RuntimeEnvironment.getApplication(), "Camera", "beach.jpg", Color.rgb(30, 144, 255));
		UserInfoActivity info = ownProfile();
		GridView grid = info.findViewById(R.id.uinfo_gv_photos);
		tapItem(grid, 0);
		pickAndCrop(info, "Camera");
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// The new photo comes first, and the tile with a null path, the "+" tile, comes last.
		String photo = ((ImageItem) grid.getAdapter().getItem(0)).getPhotoPath();
		assertTrue(photo, photo.startsWith(HttpConfig.FILE_URL + "/defer_files/"));
		assertNull(((ImageItem) grid.getAdapter().getItem(1)).getPhotoPath());

		// a crop whose file is gone by the time it is uploaded fails the upload
		tapItem(grid, 1);
		// The crop path names a file never written, so the upload must fail and the grid must keep
		// its two tiles.
		shadowOf(info).receiveResult(nextForResult(info, AlbumActivity.class).intent, Activity.RESULT_OK,
				new Intent().putExtra("clip_path", new File(info.getCacheDir(), "gone.jpg").getPath()));
		waitFor(() -> str(R.string.toast_upload_photo_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, grid.getAdapter().getCount());

		// tap the photo: view it, or delete it
		tapItem(grid, 0);
		assertEquals(str(R.string.dialog_menu_view), ((TextView) sheetItem(0)).getText().toString());
		sheetItem(0).performClick();
		PreviewActivity preview = open(PreviewActivity.class, next(info));
		assertEquals(1, ((ViewPager) preview.findViewById(R.id.preview_vp_photos)).getAdapter().getCount());
		tapItem(grid, 0);
		sheetItem(1).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 1);

		// with 7 photos on the server (the deleted one gone) the eighth takes the "+" tile's place
		for (int i = 0; i < 7; i++) {
			UploadPhotoTask upload = new UploadPhotoTask(null, null);
			upload.execute(me, DeviceImages.put(info, "Camera", "p" + i + ".jpg", Color.GRAY).getPath());
			TestBackend.finish(upload);
		}
		UserInfoActivity full = ownProfile();
		GridView fullGrid = full.findViewById(R.id.uinfo_gv_photos);
		// Seven photos plus the "+" tile make 8. Once the eighth photo is added the count stays 8,
		// because a photo takes the tile's place.
		assertEquals(8, fullGrid.getAdapter().getCount());
		assertNull(((ImageItem) fullGrid.getAdapter().getItem(7)).getPhotoPath());
		tapItem(fullGrid, 7);
		pickAndCrop(full, "Camera");
		waitFor(() -> ((ImageItem) fullGrid.getAdapter().getItem(7)).getPhotoPath() != null);
		assertEquals(8, fullGrid.getAdapter().getCount());

		// PRO-9: no view asks for a new head picture (the head opens the blog); its answer, when given, uploads one
		File head = DeviceImages.put(full, "Camera", "head.jpg", Color.YELLOW);
		// Request code 101 is delivered directly, since no view starts that request.
		shadowOf(full).callOnActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("clip_path", head.getPath()));
		waitFor(() -> str(R.string.toast_upload_headpic_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(MyApplication.mUser.getHeadpic().startsWith(HttpConfig.FILE_URL + "/defer_files/"));
	}

	/** PRO-6, PRO-7, PRO-8: another user's profile and photo, that user's friends, that user's blog. */
	@Test
	public void otherUsersProfile() throws Exception {
		// Each signIn replaces MyApplication.mUser, so Eve, signed in last, is the one viewing.
		// Bob's post and photo name him explicitly.
		String carl = signIn("Carl");
		String bob = signIn("Bob");
		post(bob, "Bob's post");
		DeviceImages.install();
		UploadPhotoTask upload = new UploadPhotoTask(null, null);
		upload.execute(bob, DeviceImages.put(RuntimeEnvironment.getApplication(), "Camera", "bob.jpg", Color.GREEN).getPath());
		TestBackend.finish(upload);
		String me = signIn("Eve");
		befriend(bob, carl);
		befriend(bob, me);

		// Bob's avatar in a user list leads to his profile
		ArrayList<Friend> list = new ArrayList<Friend>();
		list.add(new Friend());
		list.get(0).setUserid(bob);
		SearchResultActivity users = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent().putParcelableArrayListExtra("friend_list", list)).setup().get();
		ListView rows = users.findViewById(R.id.search_lv_list);
		// The tap goes to the avatar inside the row, not to the row itself.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.friend_iv_headpic).performClick();
		UserInfoActivity info = open(UserInfoActivity.class, next(users));
		waitFor(() -> text(info, R.id.uinfo_tv_account_value).equals(bob));
		assertEquals("Bob", text(info, R.id.uinfo_tv_nickname_value));
		assertEquals(View.GONE, info.findViewById(R.id.uinfo_actionbar).findViewById(R.id.actionbar_right_text).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.user_info_ll_bottom).getVisibility());
		// Another user's phone number row is hidden.
		assertEquals(View.GONE, info.findViewById(R.id.uinfo_rl_phonenum).getVisibility());
		// his photo: no "+" tile, a tap shows it
		GridView photos = info.findViewById(R.id.uinfo_gv_photos);
		assertEquals(1, photos.getAdapter().getCount());
		tapItem(photos, 0);
		ViewPager pages = open(PreviewActivity.class, next(info)).findViewById(R.id.preview_vp_photos);
		assertEquals(1, pages.getAdapter().getCount());

		info.findViewById(R.id.user_info_tv_send_msg).performClick();
		Intent chat = next(info);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(bob, chat.getStringExtra("other_side_id"));
		// The session id is the viewer's id followed by the other user's id.
		assertEquals(me + bob, chat.getStringExtra("session_id"));

		// his friends; tapping oneself there is refused, another offers a friend request
		info.findViewById(R.id.user_info_tv_friends).performClick();
		waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
		SearchResultActivity friends = open(SearchResultActivity.class, next(info));
		assertEquals(str(R.string.his_friend), text(friends.findViewById(R.id.search_result_actionbar), R.id.actionbar_title));
		ListView his = friends.findViewById(R.id.search_lv_list);
		// Bob's friends are Carl and Eve, from the two befriend calls.
		assertEquals(2, his.getAdapter().getCount());
		// Tapping one's own id still asks for confirmation; the refusal toast comes only after
		// confirm.
		tapItem(his, me);
		latestDialog().findViewById(R.id.dialog_custom_btn_confirm).performClick();
		assertEquals(str(R.string.toast_add_friend_myself), ShadowToast.getTextOfLatestToast());
		tapItem(his, carl);
		assertEquals(str(R.string.dialog_add_friend_hint),
				text(latestDialog().getWindow().getDecorView(), R.id.dialog_custom_tv_message));

		// his blog, from the big head picture
		info.findViewById(R.id.uinfo_iv_head).performClick();
		Intent blog = next(info);
		// The head picture opens the blog with classify 4. The own feed in tabsAndActionBarButton
		// uses 1, the value post() passes to IssueBlogTask.
		assertEquals(4, blog.getIntExtra("classify", 0));
		BlogActivity blogs = open(BlogActivity.class, blog);
		ListView posts = ((PullToRefreshListView) blogs.findViewById(R.id.fragment_blog_prlistview)).getRefreshableView();
		// One post gives a count of 2. Position 0 is not a post, and the post sits at position 1.
		waitFor(() -> posts.getAdapter().getCount() == 2);
		assertEquals("Bob's post", text(posts.getAdapter().getView(1, null, posts), R.id.item_blog_tv_content));
	}

	/** ANON-1: the anonymous profile loaded, edited row by row, saved; its nickname kept for nearby chats. */
	@Test
	public void anonymousProfile() throws Exception {
		signIn("Zoe");
		DualInfoActivity dual = dualProfile();
		assertEquals("Zoe", text(dual, R.id.dualinfo_tv_nickname_value));
		Dialog before = ShadowDialog.getLatestDialog();
		dual.findViewById(R.id.dualinfo_rl_nickname).performClick();
		assertSame("rows ignore taps before edit", before, ShadowDialog.getLatestDialog());
		TextView right = dual.findViewById(R.id.dualinfo_actionbar).findViewById(R.id.actionbar_right_text);
		right.performClick();
		assertEquals(str(R.string.btn_save), right.getText().toString());

		dual.findViewById(R.id.dualinfo_rl_nickname).performClick();
		typeAndConfirm("");
		typeAndConfirm("Shadow");
		dual.findViewById(R.id.dualinfo_rl_declaration).performClick();
		typeAndConfirm("Out tonight");
		dual.findViewById(R.id.dualinfo_rl_emotion).performClick();
		tapItem((ListView) latestDialog().findViewById(R.id.dialog_listview_lv), 1);
		dual.findViewById(R.id.dualinfo_rl_profession).performClick();
		tapItem((ListView) latestDialog().findViewById(R.id.dialog_listview_lv), 0);
		dual.findViewById(R.id.dualinfo_rl_eng_description).performClick();
		typeAndConfirm("Coffee first");
		dual.findViewById(R.id.dualinfo_rl_gender).performClick();
		sheetItem(1).performClick();
		dual.findViewById(R.id.dualinfo_rl_age).performClick();
		pickDate(1995, 7, 1);
		// a start and an end time; a new start clears the end
		dual.findViewById(R.id.dualinfo_rl_start_time).performClick();
		latestDialog().findViewById(R.id.dialog_date_time_btn_use).performClick();
		String start = text(dual, R.id.dualinfo_tv_start_time_value);
		assertTrue(start, start.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		dual.findViewById(R.id.dualinfo_rl_end_time).performClick();
		latestDialog().findViewById(R.id.dialog_date_time_btn_use).performClick();
		// An end time picked without turning the wheels equals the start time.
		assertEquals(start, text(dual, R.id.dualinfo_tv_end_time_value));
		dual.findViewById(R.id.dualinfo_rl_start_time).performClick();
		latestDialog().findViewById(R.id.dialog_date_time_btn_use).performClick();
		// A new start time clears the end time, which had defaulted to the start.
		assertEquals("", text(dual, R.id.dualinfo_tv_end_time_value));
		dual.findViewById(R.id.dualinfo_rl_homeland).performClick();
		pickAddress(dual, "ja", "Japan", "Osaka", "Osaka");
		// Profession item 0 and emotion item 1 are checked by the strings they show.
		assertEquals(str(R.string.profession_it), text(dual, R.id.dualinfo_tv_profession_value));
		assertEquals("Japan-Osaka-Osaka", text(dual, R.id.dualinfo_tv_homeland_value));

		// leaving while editing asks first
		pressBack(dual);
		latestDialog().findViewById(R.id.dialog_custom_btn_cancel).performClick();
		assertFalse(dual.isFinishing());
		right.performClick();
		// A saved anonymous nickname is stored under "anonym_nickname" in the app's preferences.
		waitFor(() -> "Shadow".equals(MyApplication.mApp.sprefsManager.getString("anonym_nickname")));

		DualInfoActivity again = dualProfile();
		assertEquals("Shadow", text(again, R.id.dualinfo_tv_nickname_value));
		assertEquals(str(R.string.emotion_in_love), text(again, R.id.dualinfo_tv_emotion_value));
		// July 1 falls under Cancer, from the pickDate(1995, 7, 1) above.
		assertEquals(str(R.string.star_cancer), text(again, R.id.dualinfo_tv_constellation_value));
		assertEquals(start, text(again, R.id.dualinfo_tv_start_time_value));
		assertEquals("Japan-Osaka-Osaka", text(again, R.id.dualinfo_tv_homeland_value));
	}

	/** ANON-2: anonymous photos added from the album, one made the head picture, viewed, another deleted. */
	@Test
	public void anonymousPhotos() throws Exception {
		signIn("Ivy");
		DeviceImages.install();
		DeviceImages.put(RuntimeEnvironment.getApplication(), "Screenshots", "one.jpg", Color.rgb(220, 20, 60));
		DualInfoActivity dual = dualProfile();
		GridView grid = dual.findViewById(R.id.dualinfo_gv_photos);
		assertEquals(1, grid.getAdapter().getCount());
		// The grid starts with only the "+" tile, and the last position is always that tile. The
		// count is copied into a final local for the lambda.
		for (int n = 2; n <= 3; n++) {
			tapItem(grid, grid.getAdapter().getCount() - 1);
			pickAndCrop(dual, "Screenshots");
			final int count = n;
			waitFor(() -> grid.getAdapter().getCount() == count);
		}
		String second = ((Photo) grid.getAdapter().getItem(1)).getPhotoUrl();
		assertTrue(second, second.startsWith(HttpConfig.FILE_URL + "/defer_files/"));

		// the second photo becomes the head picture and moves to the front
		tapItem(grid, 1);
		// The sheet's third item sets the head picture.
		assertEquals(str(R.string.dialog_menu_set_head), ((TextView) sheetItem(2)).getText().toString());
		sheetItem(2).performClick();
		waitFor(() -> second.equals(MyApplication.mApp.sprefsManager.getString("anonym_headpic")));
		assertEquals(second, ((Photo) grid.getAdapter().getItem(0)).getPhotoUrl());
		// the head picture can only be viewed
		tapItem(grid, 0);
		// Two children mean a single item and its divider: only "view".
		assertEquals(2, ((ViewGroup) latestDialog().findViewById(R.id.dialog_list_ll_contanier)).getChildCount());
		sheetItem(0).performClick();
		Intent view = next(dual);
		// The preview gets both remaining photos.
		assertEquals(2, view.getParcelableArrayListExtra("show_images").size());
		open(PreviewActivity.class, view);
		// the other photo is deleted
		tapItem(grid, 1);
		sheetItem(1).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 2);

		GridView after = dualProfile().findViewById(R.id.dualinfo_gv_photos);
		assertEquals(2, after.getAdapter().getCount());
		// After reload the head picture is both flagged and first.
		assertTrue(((Photo) after.getAdapter().getItem(0)).isHeadpic());
		assertEquals(second, ((Photo) after.getAdapter().getItem(0)).getPhotoUrl());
	}

	// ---- the user's steps -----------------------------------------------------------------

	/** Registers an account with a profile (an e-mail address of its own) and logs in as LoginActivity does. */
	static String signIn(String nickname) throws Exception {
		String phone = TestBackend.newPhone();
		UploadUserInfoTask profile = new UploadUserInfoTask(null, null);
		// A new phone per call keeps each account's e-mail address its own.
		profile.execute(TestBackend.register(phone, "secret"), nickname, "0", "30", phone + "@example.org");
		TestBackend.finish(profile);
		LoginTask login = new LoginTask(RuntimeEnvironment.getApplication(), null, null);
		login.execute(phone, "secret", "0");
		TestBackend.finish(login);
		// The id of the account just signed in; later calls rely on mUser having changed to it.
		return MyApplication.mUser.getUserid();
	}

	/** A post in the feed of the signed-in user, as PublishBlogActivity sends it. */
	static void post(String author, String text) throws Exception {
		Blog post = new Blog();
		post.setContent(text);
		post.setAppendix("");
		post.setExpand("");
		post.setLocationInfo(new LocationInfo());
		IssueBlogTask issue = new IssueBlogTask(1, author, null, null);
		issue.execute(post);
		TestBackend.finish(issue);
	}

	static void befriend(String a, String b) throws Exception {
		AddFriendTask add = new AddFriendTask(null, null);
		add.execute(a, b);
		TestBackend.finish(add);
	}

	/** An app of another package with one activity answering filter. */
	static void install(ShadowPackageManager pm, ComponentName activity, IntentFilter filter) throws Exception {
		PackageInfo app = new PackageInfo();
		app.packageName = activity.getPackageName();
		// applicationInfo gets the same package name before installPackage reads the PackageInfo.
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		pm.installPackage(app);
		// addIntentFilterForActivity needs the activity already registered, so this order matters.
		pm.addActivityIfNotPresent(activity);
		pm.addIntentFilterForActivity(activity, filter);
	}

	/** The own profile, reached from the me page, loaded. */
	static UserInfoActivity ownProfile() throws Exception {
		WorldMainActivity world = Robolectric.buildActivity(WorldMainActivity.class).setup().get();
		world.findViewById(R.id.me_rl_info).performClick();
		UserInfoActivity info = open(UserInfoActivity.class, next(world));
		// The account row showing the user's id marks the profile as loaded.
		waitFor(() -> text(info, R.id.uinfo_tv_account_value).equals(MyApplication.mUser.getUserid()));
		return info;
	}

	/** The anonymous profile, reached from the me page, loaded. */
	static DualInfoActivity dualProfile() throws Exception {
		WorldMainActivity world = Robolectric.buildActivity(WorldMainActivity.class).setup().get();
		world.findViewById(R.id.me_rl_anonymity).performClick();
		DualInfoActivity dual = open(DualInfoActivity.class, next(world));
		GridView grid = dual.findViewById(R.id.dualinfo_gv_photos);
		// The grid gets its adapter only once the anonymous profile has loaded.
		waitFor(() -> grid.getAdapter() != null);
		return dual;
	}

	/** The address picker that screen started: country (after typing search), province, city. */
	static void pickAddress(Activity screen, String search, String countryName, String provinceName, String cityName)
			throws Exception {
		IntentForResult toCountry = nextForResult(screen, AdsCountryActivity.class);
		AdsCountryActivity country = Robolectric.buildActivity(AdsCountryActivity.class, toCountry.intent).setup().get();
		ListView countries = country.findViewById(R.id.ads_country_lst);
		waitFor(() -> countries.getAdapter() != null);
		((EditText) countries.findViewById(R.id.search_et_input)).setText(search);
		// Position 0 is the search header, not a country. Every later row must start with the
		// search text, ignoring case: "UNITED" and "United Kingdom" match.
		for (int i = 1; i < countries.getAdapter().getCount(); i++) {
			assertTrue(label(countries.getAdapter().getItem(i)).toLowerCase().startsWith(search.toLowerCase()));
		}
		tapItem(countries, countryName);
		IntentForResult toProvince = nextForResult(country, AdsProvinceActivity.class);
		AdsProvinceActivity province = Robolectric.buildActivity(AdsProvinceActivity.class, toProvince.intent).setup().get();
		ListView provinces = province.findViewById(R.id.ads_province_lst);
		waitFor(() -> provinces.getAdapter() != null);
		tapItem(provinces, provinceName);
		IntentForResult toCity = nextForResult(province, AdsCityActivity.class);
		AdsCityActivity city = Robolectric.buildActivity(AdsCityActivity.class, toCity.intent).setup().get();
		ListView cities = city.findViewById(R.id.ads_city_lst);
		waitFor(() -> cities.getAdapter() != null);
		tapItem(cities, cityName);
		// Results are handed back innermost first, city to province to country to screen; each
		// step asserts that the child finished.
		result(province, toCity, city);
		result(country, toProvince, province);
		result(screen, toCountry, country);
	}

	/** The album pick that screen started (single photo, cropped): bucket, first photo, crop, OK. */
	static void pickAndCrop(Activity screen, String bucket) throws Exception {
		IntentForResult toAlbum = nextForResult(screen, AlbumActivity.class);
		// An operate_code of 1 asks the album for a single, cropped photo.
		assertEquals(1, toAlbum.intent.getIntExtra("operate_code", 0));
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, toAlbum.intent).setup().get();
		tapItem((GridView) album.findViewById(R.id.album_gv_list), bucket);
		IntentForResult toPhotos = nextForResult(album, PhotosActivity.class);
		PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, toPhotos.intent).setup().get();
		tapItem((GridView) photos.findViewById(R.id.photos_gv_photo_list), 0);
		IntentForResult toClip = nextForResult(photos, ClipActivity.class);
		ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, toClip.intent).setup().visible().get();
		clip.findViewById(R.id.clip_actionbar).findViewById(R.id.actionbar_right_text).performClick();
		// The crop must have written a non-empty file before it returns.
		assertTrue(new File(shadowOf(clip).getResultIntent().getStringExtra("clip_path")).length() > 0);
		// Same order here: crop, then photos, then album, then the screen.
		result(photos, toClip, clip);
		result(album, toPhotos, photos);
		result(screen, toAlbum, album);
	}

	/** Turns the open DateDialog's wheels to that day and presses "use". */
	static void pickDate(int year, int month, int day) {
		Dialog date = latestDialog();
		((WheelView) date.findViewById(R.id.dialog_date_wv_year)).setCurrentItem(year - 1900);
		((WheelView) date.findViewById(R.id.dialog_date_wv_month)).setCurrentItem(month - 1);
		((WheelView) date.findViewById(R.id.dialog_date_wv_day)).setCurrentItem(day - 1);
		date.findViewById(R.id.dialog_date_btn_use).performClick();
	}

	/** Types into the open EditDialog and presses OK. */
	static void typeAndConfirm(String value) {
		Dialog d = latestDialog();
		((EditText) d.findViewById(R.id.dialog_edit_et_content)).setText(value);
		d.findViewById(R.id.dialog_edit_confirm).performClick();
	}

	/** Item i of the open ListDialog sheet (each item is followed by a divider line). */
	static View sheetItem(int i) {
		// Children alternate item and divider, so item i is child 2·i: item 0 is child 0 and item
		// 2 is child 4.
		return ((ViewGroup) latestDialog().findViewById(R.id.dialog_list_ll_contanier)).getChildAt(2 * i);
	}

	static void pressBack(Activity a) {
		// Both DOWN and UP are sent, and the idle lets any confirm dialog appear before the caller
		// looks for it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Taps the row whose item reads label (a name, or a user's id; headers count as rows). */
	static void tapItem(AdapterView<?> list, String label) {
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (label.equals(label(a.getItem(i)))) {
				tapItem(list, i);
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	static void tapItem(AdapterView<?> list, int position) {
		Adapter a = list.getAdapter();
		// A fresh row view from the adapter is passed, along with the adapter's id for that
		// position.
		list.performItemClick(a.getView(position, null, list), position, a.getItemId(position));
	}

	static String label(Object item) {
		if (item instanceof Country) {
			return ((Country) item).getCountryName();
		} else if (item instanceof Province) {
			return ((Province) item).getProvinceName();
		} else if (item instanceof PhotoBucket) {
			return ((PhotoBucket) item).bucketName;
		} else if (item instanceof Friend) {
			return ((Friend) item).getUserid();
		}
		// Any other item is compared by its String.valueOf form, and a null item reads "null".
		return String.valueOf(item);
	}

	// ---- what the screens show and start ----------------------------------------------------

	/** The screen of a MainActivity tab, built from the intent its TabSpec holds. */
	static <T extends Activity> T tab(MainActivity main, String tag, Class<T> cls) {
		return open(cls, shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
	}

	static <T extends Activity> T open(Class<T> cls, Intent from) {
		assertEquals(cls.getName(), from.getComponent().getClassName());
		return Robolectric.buildActivity(cls, from).setup().get();
	}

	static Intent next(Activity a) {
		// Each call takes the next started intent off the queue, so two calls never return the
		// same intent.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull("no screen started", next);
		return next;
	}

	static String nextClass(Activity a) {
		return next(a).getComponent().getClassName();
	}

	static IntentForResult nextForResult(Activity a, Class<?> cls) {
		// The started intent must also name cls, or the test fails here.
		IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull("no screen started for a result", next);
		assertEquals(cls.getName(), next.intent.getComponent().getClassName());
		return next;
	}

	/** Hands the finished child's result to the screen that started it. */
	static void result(Activity parent, IntentForResult started, Activity child) {
		assertTrue(child.isFinishing());
		// Delivering the result by the very intent that started the child lets the parent match
		// its request. The idle runs what the parent posts in reply.
		shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	static Dialog latestDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog that was dismissed does not count, even if it was the latest shown.
		assertTrue("no dialog showing", d != null && d.isShowing());
		return d;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until no AsyncTask is running or queued, and lets their results reach the screens. */
	static void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Only tasks on AsyncTask.THREAD_POOL_EXECUTOR are seen. The idle afterwards runs what the
		// finished tasks posted to the main looper.
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		idle();
	}

	/** Polls (idling the main looper) until the screen's background work shows its result. */
	static void waitFor(BooleanSupplier done) throws Exception {
		// Up to 200 polls 50 ms apart, so about 10 s in all. The last assert checks once more, so
		// a condition that comes true during the final idle still passes.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
