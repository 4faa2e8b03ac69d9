package com.calmetix.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.calmetix.entity.ImageItem;
import com.calmetix.entity.PhotoBucket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images from MediaStore, grouped by folder (bucket) for the album picker.
 * Each photo's path is a "file:///" URL, which the image loader shows and which the pickers turn
 * back into a file path by removing "file:///".
 */
public class AlbumHelper {

	private ContentResolver mContentResolver;
	/**
	 * Kept between calls; getImagesBucketList(true) rebuilds it.
	 */
	private List<PhotoBucket> mBucketList;

	/**
	 * Must be called before getImagesBucketList.
	 */
	public void init(Context context) {
		mContentResolver = context.getContentResolver();
	}

	/**
	 * The buckets in the order of their newest image, newest first; each bucket's photos run from
	 * oldest to newest. The list is read once and kept; refresh reads it again.
	 */
	public List<PhotoBucket> getImagesBucketList(boolean refresh) {
		if (mBucketList == null || refresh) {
			mBucketList = buildBucketList();
		}
		return mBucketList;
	}

	private List<PhotoBucket> buildBucketList() {
		String[] columns = new String[] { MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");

		// A LinkedHashMap keeps buckets in first-seen order. Rows come newest first, so the bucket
		// holding the newest image comes first.
		Map<String, PhotoBucket> buckets = new LinkedHashMap<String, PhotoBucket>();
		// query may return null; the result is then an empty list.
		if (cursor != null) {
			int idIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				String path = cursor.getString(dataIndex);
				// Rows without a file path are skipped and not counted.
				if (path == null) {
					continue;
				}
				String bucketId = cursor.getString(idIndex);
				PhotoBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new PhotoBucket();
					bucket.bucketName = cursor.getString(nameIndex);
					bucket.photoList = new ArrayList<ImageItem>();
					buckets.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.setPhotoPath("file:///" + path);
				// the cursor runs newest first; the bucket keeps oldest first, so its last photo
				// (the album cover) is the newest
				bucket.photoList.add(0, item);
				// For buckets built here, count always equals photoList.size().
				bucket.count++;
			}
			cursor.close();
		}
		return new ArrayList<PhotoBucket>(buckets.values());
	}
}
