/*
 * Groups image items under a bucket name with a count, and copies all three through a Parcel in
 * the same order: count, name, then list.
 */
package com.calmetix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PhotoBucket implements Parcelable {
	/**
	 * count is a separate field set by callers; nothing here derives it from the size of
	 * photoList.
	 */
	public int count = 0;
	public String bucketName;
	public List<ImageItem> photoList;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(count);
		dest.writeString(bucketName);
		dest.writeList(photoList);
	}

	public static final Parcelable.Creator<PhotoBucket> CREATOR = new Parcelable.Creator<PhotoBucket>() {

		@Override
		public PhotoBucket[] newArray(int size) {
			return new PhotoBucket[size];
		}

		@Override
		public PhotoBucket createFromParcel(Parcel source) {
			PhotoBucket photoBucket = new PhotoBucket();
			photoBucket.count = source.readInt();
			photoBucket.bucketName = source.readString();
			// The list is read back with ImageItem's class loader so that its elements can be
			// rebuilt.
			photoBucket.photoList = source.readArrayList(ImageItem.class.getClassLoader());
			return photoBucket;
		}
	};
}
