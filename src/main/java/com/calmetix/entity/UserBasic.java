/*
 * Holds a user's id, nickname, head picture URL, age and gender, and is the base class for the
 * other user types here. The head picture setter turns a server-relative /defer_files/ path into a
 * full URL, and both the three-argument constructor and parcel reading go through it.
 * writeToParcel and CREATOR move the five fields in the same order, using the getters so that
 * subclasses overriding them are written with their own values.
 */
package com.calmetix.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UserBasic implements Parcelable {
	protected String userid;
	protected String nickname;
	protected String headpic;
	protected int age;
	protected int gender;

	public UserBasic() {
	}

	/**
	 * userid and nickname are stored as given, while headpic goes through setHeadpic to get the
	 * URL prefix.
	 */
	public UserBasic(String userid, String nickname, String headpic) {
		this.userid = userid;
		this.nickname = nickname;
		this.setHeadpic(headpic);
	}
	
	public String getHeadpic() {
		return headpic;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setHeadpic(String headpic) {
		// Empty or null values, and values not starting with /defer_files/, are stored unchanged;
		// for example, "/defer_files/x.png" becomes FILE_URL followed by that path.
		if (!TextUtils.isEmpty(headpic) && headpic.startsWith("/defer_files/")) {
            headpic = com.calmetix.net.HttpConfig.FILE_URL + headpic;
        }
        this.headpic = headpic;
	}
	
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.getUserid());
		dest.writeString(this.getNickname());
		dest.writeString(this.getHeadpic());
		dest.writeInt(this.getAge());
		dest.writeInt(this.getGender());
	}

	public static final Parcelable.Creator<UserBasic> CREATOR = new Parcelable.Creator<UserBasic>() {

		@Override
		public UserBasic[] newArray(int size) {
			return new UserBasic[size];
		}

		@Override
		public UserBasic createFromParcel(Parcel source) {
			// This creator always builds a plain UserBasic, so a subclass object read through it
			// loses its extra fields.
			UserBasic userBasic = new UserBasic();
			userBasic.setUserid(source.readString());
			userBasic.setNickname(source.readString());
			userBasic.setHeadpic(source.readString());
			userBasic.setAge(source.readInt());
			userBasic.setGender(source.readInt());
			return userBasic;
		}
	};

}
