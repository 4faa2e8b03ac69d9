package com.calmetix.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A local or remote image: its path or URL, its size in pixels and whether it is selected in the
 * album picker. Album entries carry a "file:///" URL, photos from the server an http URL; an item
 * without a path stands for the "+" tile.
 */
public class ImageItem implements Parcelable {

	private String photoPath;
	private int width;
	private int height;
	private boolean select;

	public ImageItem() {
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(photoPath);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(select ? 1 : 0);
	}

	public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {

		@Override
		public ImageItem createFromParcel(Parcel source) {
			ImageItem item = new ImageItem();
			item.photoPath = source.readString();
			item.width = source.readInt();
			item.height = source.readInt();
			item.select = source.readInt() == 1;
			return item;
		}

		@Override
		public ImageItem[] newArray(int size) {
			return new ImageItem[size];
		}
	};
}
