/*
 * Holds one photo URL and a flag saying whether it is a head picture, and can be passed through a
 * Parcel.
 */
package com.calmetix.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Photo implements Parcelable {

	private String photoUrl;
	private boolean isHeadpic;
	
	
	public Photo() {
	}
	
	/**
	 * @param photoUrl 图片url
	 * @param isHeadpic 是否头像
	 */
	public Photo(String photoUrl, boolean isHeadpic) {
		// A server path starting with /defer_files/ gets FILE_URL put in front, so
		// "/defer_files/a.jpg" becomes FILE_URL + "/defer_files/a.jpg". setPhotoUrl and the
		// no-argument constructor skip this step.
		if (!TextUtils.isEmpty(photoUrl) && photoUrl.startsWith("/defer_files/")) {
			photoUrl = com.calmetix.net.HttpConfig.FILE_URL + photoUrl;
		}
		this.photoUrl = photoUrl;
		this.isHeadpic = isHeadpic;
	}
	
	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public boolean isHeadpic() {
		return isHeadpic;
	}

	public void setHeadpic(boolean isHeadpic) {
		this.isHeadpic = isHeadpic;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.getPhotoUrl());
		// writeValue stores the boolean with a type tag, which the readValue in createFromParcel
		// expects; reading it back relies on that tag, not on a bare int.
		dest.writeValue(isHeadpic);
	}
	
	public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
		
		@Override
		public Photo[] newArray(int size) {
			return new Photo[size];
		}
		
		@Override
		public Photo createFromParcel(Parcel source) {
			Photo photo = new Photo();
			photo.setPhotoUrl(source.readString());
			photo.setHeadpic((Boolean)source.readValue(Boolean.class.getClassLoader()));
			return photo;
		}
	};
}
