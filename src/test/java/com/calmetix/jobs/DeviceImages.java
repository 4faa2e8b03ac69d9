package com.calmetix.jobs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.robolectric.Robolectric;

/**
 * The device's media store ("media" authority) as the album reads it, for tests: the images a test puts on
 * the external storage, one table row each. Register with {@link #install()}.
 */
public class DeviceImages extends ContentProvider {

	/**
	 * An in-memory database created in onCreate, so images do not outlive this provider instance.
	 */
	private SQLiteDatabase db;

	static void install() {
		// Registered under the media store's authority, so content resolver calls for MediaStore
		// URIs reach this class.
		Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
	}

	/** Writes a JPEG of one colour into DCIM/<bucket> and adds it to the media store, as a camera app does. */
	static File put(Context context, String bucket, String name, int color) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + bucket);
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ContentValues row = new ContentValues();
		// The bucket id is the folder path's hash as text, so every file put into the same bucket
		// shares one id.
		row.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(dir.getPath().hashCode()));
		row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
		row.put(MediaStore.Images.Media.DATA, file.getPath());
		// Nano time rather than seconds, but increasing, so sorting by date_added puts later puts
		// last.
		row.put(MediaStore.Images.Media.DATE_ADDED, System.nanoTime());
		context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		return file;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, bucket_id TEXT, bucket_display_name TEXT, _data TEXT,"
				+ " date_added INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// The URI is ignored: every query reads the one images table, with projection, selection
		// and order passed straight to SQLite.
		return db.query("images", projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The new row id is appended to the given URI; a failed insert gives -1 there.
		return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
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
