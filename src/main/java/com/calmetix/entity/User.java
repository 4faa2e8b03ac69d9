/*
 * Loads user fields lazily from MyApplication.mApp.sprefsManager and writes them back when set.
 * Phone, password and age are read and saved for every User instance. Userid, nickname and headpic
 * touch the preferences only when the instance is MyApplication.mUser. A getter reads the
 * preferences only while its field is empty (or age is 0) and then caches the result in the field.
 */
package com.calmetix.entity;

import android.text.TextUtils;

import com.calmetix.MyApplication;

/**
 * The app's own user, MyApplication.mUser, is kept in the preferences for the next start; other User
 * objects (a group's owner or members) hold their values in memory only.
 */
public class User extends UserBasic {

	private String phone;
	private String password;

	public String getPhone() {
		// An empty field falls back to the stored "phone" entry, so any instance can see the value
		// last saved by another.
		if (TextUtils.isEmpty(phone)) {
			phone = MyApplication.mApp.sprefsManager.getString("phone");
		}
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
		MyApplication.mApp.sprefsManager.saveString("phone", phone);
	}

	public String getPassword() {
		if (TextUtils.isEmpty(password)) {
			password = MyApplication.mApp.sprefsManager.getString("password");
		}
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		MyApplication.mApp.sprefsManager.saveString("password", password);
	}
	
	@Override
	public void setUserid(String userid) {
		this.userid = userid;
		// Only the app's own user persists its id; other instances keep it in the field alone.
		if (this == MyApplication.mUser) {
			MyApplication.mApp.sprefsManager.saveString("userid", userid);
		}
	}

	@Override
	public String getUserid() {
		if (TextUtils.isEmpty(userid) && this == MyApplication.mUser) {
			userid = MyApplication.mApp.sprefsManager.getString("userid");
		}
		return userid;
	}
	
	@Override
	public void setNickname(String nickname) {
		this.nickname = nickname;
		if (this == MyApplication.mUser) {
			MyApplication.mApp.sprefsManager.saveString("nickname", nickname);
		}
	}

	@Override
	public String getNickname() {
		if (TextUtils.isEmpty(nickname) && this == MyApplication.mUser) {
			nickname = MyApplication.mApp.sprefsManager.getString("nickname");
		}
		return nickname;
	}
	
	@Override
    public void setHeadpic(String headpic) {
		// Null or empty input keeps the old field value, yet the mUser branch below still saves
		// that empty value.
		if (!TextUtils.isEmpty(headpic)) {
			if (headpic.startsWith("/defer_files/")) {
				// A server path such as "/defer_files/a.png" becomes HttpConfig.FILE_URL followed
				// by that path; other values are kept as given.
				headpic = com.calmetix.net.HttpConfig.FILE_URL + headpic;
			}
			this.headpic = headpic;
		}
		if (this == MyApplication.mUser) {
			MyApplication.mApp.sprefsManager.saveString("headpic", headpic);
		}
    }
	
	@Override
	public String getHeadpic() {
		if (TextUtils.isEmpty(headpic) && this == MyApplication.mUser) {
			headpic = MyApplication.mApp.sprefsManager.getString("headpic");
		}
		return headpic;
	}
	
	@Override
	public void setAge(int age) {
		this.age = age;
		MyApplication.mApp.sprefsManager.saveInt("age", age);
	}

	@Override
	public int getAge() {
		// 0 counts as unset, so an age of 0 makes every call read the preferences again.
		if (age == 0) {
			age = MyApplication.mApp.sprefsManager.getInt("age");
		}
		return age;
	}
}
