package com.calmetix.jobs;

import static com.calmetix.jobs.CallJobsTest.clickRight;
import static com.calmetix.jobs.CallJobsTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.TestBackend;
import com.calmetix.activity.AlbumActivity;
import com.calmetix.activity.ChatActivity;
import com.calmetix.activity.ClipActivity;
import com.calmetix.activity.PhotosActivity;
import com.calmetix.activity.PreviewActivity;
import com.calmetix.activity.RegInfoActivity;
import com.calmetix.activity.VideoActivity;
import com.calmetix.entity.ImageItem;
import com.calmetix.entity.Message;
import com.calmetix.task.DeferMessageTask;
import com.calmetix.utils.DirManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** MEDIA-1 … MEDIA-4: album, photo grid and crop, preview and save, video download and play, camera results. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

	private Application app;

	/**
	 * The device's media store, which Robolectric lacks: its images (bucket id, bucket name, file) and the
	 * scan that turns a camera's output file into a content URI (content://media/external/file/<n>).
	 */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so the test and the provider instance Robolectric creates share the lists; setUp
		 * clears them for each test. Each image row is {bucket id, bucket name, path}, in the
		 * order added.
		 */
		static final List<String[]> IMAGES = new ArrayList<String[]>();
		static final List<String> SCANNED = new ArrayList<String>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The returned URI's last segment is the path's index here, e.g. the first scan gives
			// .../file/0; tests parse it to find the path again.
			SCANNED.add(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + (SCANNED.size() - 1)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection and order are ignored: every query gets all three columns of
			// every image, in insertion order.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.BUCKET_ID,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA });
			for (String[] image : IMAGES) {
				c.addRow(image);
			}
			return c;
		}

		// nothing else is asked of it
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		app = RuntimeEnvironment.getApplication();
		Gallery.IMAGES.clear();
		Gallery.SCANNED.clear();
		// Registered under the media store's authority, so the app's media queries reach Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** A picture in the bucket's folder, stored after (as older than) those before it. */
	private static String photo(String bucket, String name, int color) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + bucket);
		dir.mkdirs();
		File f = new File(dir, name);
		write(f, color);
		// The bucket id is bucket.hashCode() as text, so two photos in "Camera" share one id and
		// form one bucket of two.
		Gallery.IMAGES.add(new String[] { String.valueOf(bucket.hashCode()), bucket, f.getPath() });
		return f.getPath();
	}

	private static void write(File f, int color) throws Exception {
		// A 40×30 bitmap of one colour, saved as JPEG at quality 90: a small file that decodes.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void tap(GridView grid, int position) {
		// Builds the item view itself and passes the position as both position and id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void photosArePickedFromTheAlbumAndCropped() throws Exception {
		photo("Camera", "new.jpg", Color.RED);
		String older = photo("Camera", "old.jpg", Color.GREEN);
		photo("Download", "c.jpg", Color.BLUE);

		// a single photo, cropped (a head picture): album → grid → crop → back up with the cropped file
		AlbumActivity album = open(AlbumActivity.class, new Intent(app, AlbumActivity.class).putExtra("operate_code", 1));
		GridView buckets = album.findViewById(R.id.album_gv_list);
		assertEquals(2, buckets.getAdapter().getCount());
		View first = buckets.getAdapter().getView(0, null, buckets);
		assertEquals("Camera", text(first.findViewById(R.id.album_item_name)));
		assertEquals("(2)", text(first.findViewById(R.id.album_tiem_count)));
		tap(buckets, 0);
		// Robolectric only records the started intent; each next screen is built by hand from it.
		ShadowActivity.IntentForResult toPhotos = shadowOf(album).getNextStartedActivityForResult();
		PhotosActivity photos = open(PhotosActivity.class, toPhotos.intent);
		View title = photos.findViewById(R.id.photos_actionbar).findViewById(R.id.actionbar_title);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("Camera", text(title));
		GridView grid = photos.findViewById(R.id.photos_gv_photo_list);
		assertEquals(2, grid.getAdapter().getCount());
		tap(grid, 1);
		ShadowActivity.IntentForResult toClip = shadowOf(photos).getNextStartedActivityForResult();
		assertEquals("file:///" + older, toClip.intent.getStringExtra("img_path"));
		ClipActivity clip = open(ClipActivity.class, toClip.intent);
		clickRight(clip, R.id.clip_actionbar);
		assertTrue(clip.isFinishing());
		Intent clipped = shadowOf(clip).getResultIntent();
		assertTrue(new File(clipped.getStringExtra("clip_path")).length() > 0);
		// Results are delivered by hand, innermost first: the clip's to the grid, then the grid's
		// to the album.
		shadowOf(photos).receiveResult(toClip.intent, Activity.RESULT_OK, clipped);
		assertTrue(photos.isFinishing());
		shadowOf(album).receiveResult(toPhotos.intent, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
		assertTrue(album.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		assertEquals(clipped.getStringExtra("clip_path"), shadowOf(album).getResultIntent().getStringExtra("clip_path"));

		// several photos, at most one: the second is refused with a toast, "done" returns the first
		album = open(AlbumActivity.class, new Intent(app, AlbumActivity.class).putExtra("operate_code", 2)
				.putExtra("maxSize", 1));
		tap((GridView) album.findViewById(R.id.album_gv_list), 0);
		photos = open(PhotosActivity.class, shadowOf(album).getNextStartedActivityForResult().intent);
		grid = photos.findViewById(R.id.photos_gv_photo_list);
		tap(grid, 1);
		tap(grid, 0);
		// The toast is the fore string, the limit (1 here) and the rear string, joined.
		assertEquals(app.getString(R.string.toast_photo_limit_fore) + 1 + app.getString(R.string.toast_photo_limit_rear),
				ShadowToast.getTextOfLatestToast());
		clickRight(photos, R.id.photos_actionbar);
		ArrayList<ImageItem> picked = shadowOf(photos).getResultIntent().getParcelableArrayListExtra("select_img");
		assertEquals(1, picked.size());
		assertEquals("file:///" + older, picked.get(0).getPhotoPath());

		// back out of the album: cancelled
		album = open(AlbumActivity.class, new Intent(app, AlbumActivity.class).putExtra("operate_code", 4));
		album.findViewById(R.id.album_actionbar).findViewById(R.id.actionbar_left_btn).performClick();
		assertTrue(album.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(album).getResultCode());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore's insertImage decodes the file with ImageDecoder
	public void thePreviewedImageIsSaved() throws Exception {
		ArrayList<ImageItem> images = new ArrayList<ImageItem>();
		for (int color : new int[] { Color.RED, Color.GREEN, Color.BLUE }) {
			ImageItem item = new ImageItem();
			// Names come from the colour ints, e.g. Color.RED is -65536, giving "-65536.jpg".
			item.setPhotoPath("file:///" + photo("Camera", color + ".jpg", color));
			images.add(item);
		}
		// the third of three, as a tap on it in a photo grid opens it
		PreviewActivity preview = open(PreviewActivity.class, new Intent(app, PreviewActivity.class)
				.putExtra("show_index", 2).putParcelableArrayListExtra("show_images", images));
		clickRight(preview, R.id.preview_actionbar);
		String prefix = app.getString(R.string.toast_save_img);
		// Polls up to about 5 s for a toast with the save prefix; other toasts may show first.
		for (int i = 0; i < 50 && (ShadowToast.getTextOfLatestToast() == null
				|| !ShadowToast.getTextOfLatestToast().startsWith(prefix)); i++) {
			Thread.sleep(100);
			idle();
		}
		// Whatever follows the prefix is the saved file's path.
		String saved = ShadowToast.getTextOfLatestToast().substring(prefix.length());
		assertTrue(saved.startsWith(DirManager.getSaveImgDir()) && saved.endsWith(".png"));
		byte[] png = Files.readAllBytes(new File(saved).toPath());
		// A PNG file starts with byte 0x89 and then "PNG", so bytes 1 to 3 read as ASCII give
		// "PNG".
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
		// The most recent broadcast sent.
		Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file://" + saved, scan.getDataString());
	}

	@Test
	public void aVideoIsDownloadedOnceAndPlayed() throws Exception {
		String ann = TestBackend.register(TestBackend.newPhone(), "pw");
		String bob = TestBackend.register(TestBackend.newPhone(), "pw");
		// bob's device sends a video: its file and thumbnail go up with the deferred message
		File video = new File(DirManager.getTmpImgDir(), "clip.mp4");
		// nanoTime makes the content unique per run, so a file kept from an earlier run cannot
		// pass the byte comparison.
		byte[] content = ("not really a film " + System.nanoTime()).getBytes();
		Files.write(video.toPath(), content);
		File thumb = new File(DirManager.getTmpImgDir(), "clip.png");
		write(thumb, Color.GRAY);
		MyApplication.mUser.setUserid(bob);
		Message msg = new Message(ann, "", "", 1000, 8, video.getPath(), false, thumb.getPath());
		msg.setMark("v" + System.nanoTime());
		msg.setRecordUserId(ann);
		msg.setGroupMemberId("");
		final AtomicReference<String[]> urls = new AtomicReference<String[]>();
		// The callback gets the video's URL and the thumbnail's, in the order the player's extras
		// use them.
		DeferMessageTask upload = new DeferMessageTask((t, url, url2) -> urls.set(new String[] { url, url2 }), null, null);
		upload.execute(msg);
		TestBackend.finish(upload);
		MyApplication.mUser.setUserid(ann);

		// ann opens it: downloaded into the video folder, then played from there
		final List<Throwable> died = new ArrayList<Throwable>();
		// Kept so it can be restored before the assertions; otherwise a failing assertion would
		// leave the collecting handler in place for later tests.
		Thread.UncaughtExceptionHandler device = Thread.getDefaultUncaughtExceptionHandler();
		// as on a device, where an exception left uncaught on any thread ends the app
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
		Intent open = new Intent(app, VideoActivity.class).putExtra("url", urls.get()[0]).putExtra("thumUrl", urls.get()[1]);
		VideoActivity player = open(VideoActivity.class, open);
		VideoView view = player.findViewById(R.id.video_vv_player);
		for (int i = 0; i < 50 && view.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(100);
			idle();
		}
		// The local name is the URL's last path segment, e.g. .../abc.mp4 gives abc.mp4.
		File local = new File(DirManager.getSaveVideoDir(), urls.get()[0].substring(urls.get()[0].lastIndexOf('/') + 1));
		assertArrayEquals(content, Files.readAllBytes(local.toPath()));
		assertEquals(local.getPath(), shadowOf(view).getVideoURIString());
		// A short wait so failures on other threads are still collected before the handler is
		// restored.
		Thread.sleep(200);
		Thread.setDefaultUncaughtExceptionHandler(device);
		assertEquals("[]", died.toString());
		assertTrue(view.isFocused());
		// The shadow never prepares by itself; calling its listener is what starts playback here.
		shadowOf(view).getOnPreparedListener().onPrepared(null);
		assertTrue(view.isPlaying());

		// opened again, it plays the kept file at once
		player = open(VideoActivity.class, open);
		view = player.findViewById(R.id.video_vv_player);
		// No wait: the file is already kept, so the view shows at once.
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(local.getPath(), shadowOf(view).getVideoURIString());

		// one the server does not have: said so, and nothing kept to be played another time
		String missing = urls.get()[0] + ".gone";
		VideoActivity failed = open(VideoActivity.class, new Intent(app, VideoActivity.class).putExtra("url", missing)
				.putExtra("thumUrl", urls.get()[1]));
		for (int i = 0; i < 50 && !failed.isFinishing(); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(failed.isFinishing());
		assertEquals(app.getString(R.string.toast_data_get_fail), ShadowToast.getTextOfLatestToast());
		// A failed download must leave no file under that name.
		assertFalse(new File(DirManager.getSaveVideoDir(), missing.substring(missing.lastIndexOf('/') + 1)).exists());
	}

	@Test
	public void aPhotoTakenWithTheCameraIsCropped() throws Exception {
		RegInfoActivity reg = open(RegInfoActivity.class, new Intent(app, RegInfoActivity.class));
		reg.findViewById(R.id.reginfo_iv_headpic).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_ll_contanier)
				.findViewWithTag(0).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the output file, made ready and handed to the camera as the media store's URI for it
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The URI's index leads back to the path the app had scanned.
		File shot = new File(Gallery.SCANNED.get(Integer.parseInt(output.getLastPathSegment())));
		// The app creates the file before starting the camera.
		assertTrue(shot.exists());

		// the camera writes the photo; the crop screen opens on it
		write(shot, Color.YELLOW);
		// No data intent: with EXTRA_OUTPUT set, the app has to use the file it chose.
		shadowOf(reg).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Intent toClip = shadowOf(reg).getNextStartedActivityForResult().intent;
		assertEquals(ClipActivity.class.getName(), toClip.getComponent().getClassName());
		assertEquals("file:///" + shot.getPath(), toClip.getStringExtra("img_path"));
		ClipActivity clip = open(ClipActivity.class, toClip);
		clickRight(clip, R.id.clip_actionbar);
		assertTrue(new File(shadowOf(clip).getResultIntent().getStringExtra("clip_path")).length() > 0);

		// a video from a chat: a short, small, low-quality recording into a file of the temporary folder
		ChatActivity chat = open(ChatActivity.class, new Intent(app, ChatActivity.class)
				.putExtra("other_side_id", "10001").putExtra("session_id", "s"));
		chat.findViewById(R.id.chat_extend_video).performClick();
		chat.findViewById(R.id.chat_video_btn_shoot).performClick();
		Intent video = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
		output = video.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(Gallery.SCANNED.get(Integer.parseInt(output.getLastPathSegment())).startsWith(DirManager.getTmpImgDir()));
		// Quality 0 is MediaStore's low quality. The size limit is 768000 bytes (750 KiB) and the
		// duration limit 45 s.
		assertEquals(0, video.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
		assertEquals(768000L, video.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0));
		assertEquals(45, video.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
	}
}
