package com.calmetix.jobs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * The device's media provider as far as the camera intents need it: for the app's target SDK (19) the platform
 * has a file:// output location scanned (MediaStore.scanFile) before the camera app starts, and the file is
 * handed back under its own file URI.
 */
public class MediaScanner extends ContentProvider {
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override public boolean onCreate() { return true; }
	/**
	 * No rows are kept: queries find nothing, and insert, delete and update change nothing.
	 */
	@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String s, String[] a) { return 0; }
	@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
