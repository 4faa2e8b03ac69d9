/*
 * Nearby user record that extends Friend with distance, last modification time, friend status,
 * engagement and emotion. parserToObj fills it from one JSON object. toContentValues and
 * getFriendByCursor write and read one row using matching column names. emotion is not part of the
 * JSON or the row, so it keeps whatever setEmotion last stored.
 */
package com.calmetix.entity;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyFriend extends Friend {
	private String engagement;
	private int distance;
	private long lastTime;
	/**
	 * Defaults to false until parserToObj, getFriendByCursor or setFriend sets it.
	 */
	private boolean isFriend = false;
	private String emotion;

	public String getEngagement() {
		return engagement;
	}

	public void setEngagement(String engagement) {
		this.engagement = engagement;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public String getEmotion() {
		return emotion;
	}

	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}

	@Override
	public NearbyFriend parserToObj(String jsonStr) throws JSONException {
		JSONObject nearbyFriendJson = new JSONObject(jsonStr);
		setHeadpic(nearbyFriendJson.getString("headpic"));
		setNickname(nearbyFriendJson.getString("nickname"));
		setUserid(nearbyFriendJson.getString("userid"));
		setGender(nearbyFriendJson.getInt("gender"));
		setAge(nearbyFriendJson.getInt("age"));
		setLongitude(nearbyFriendJson.getString("longitude"));
		setLatitude(nearbyFriendJson.getString("latitude"));
		setLastTime(nearbyFriendJson.getLong("mdfTime"));
		setDistance(nearbyFriendJson.getInt("distance"));
		// In this JSON, isfriend 0 means a friend. Example: isfriend 0 gives isFriend true, which
		// toContentValues writes as is_friend 1 and getFriendByCursor reads back as true. isfriend
		// 1 ends up as 0 and false.
		setFriend((nearbyFriendJson.getInt("isfriend") == 0) ? true : false);
		setEngagement(nearbyFriendJson.getString("engagement"));
		setSignature(nearbyFriendJson.getString("signature"));
		return this;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("friend_id", this.getUserid());
		cv.put("headpic", this.getHeadpic());
		cv.put("nickname", this.getNickname());
		cv.put("distance", this.getDistance());
		cv.put("lastTime", this.getLastTime());
		cv.put("age", this.getAge());
		cv.put("gender", this.getGender());
		cv.put("latitude", this.getLatitude());
		cv.put("longitude", this.getLongitude());
		cv.put("is_friend", this.isFriend() ? 1 : 0);
		cv.put("signature", this.getSignature());
		cv.put("engagement", this.getEngagement());
		return cv;
	}

	@Override
	public NearbyFriend getFriendByCursor(Cursor cursor) {
		setUserid(cursor.getString(cursor
				.getColumnIndex("friend_id")));
		setHeadpic(cursor.getString(cursor
				.getColumnIndex("headpic")));
		setNickname(cursor.getString(cursor
				.getColumnIndex("nickname")));
		setDistance(cursor.getInt(cursor
				.getColumnIndex("distance")));
		setLastTime(cursor.getLong(cursor
				.getColumnIndex("lastTime")));
		setAge(cursor.getInt(cursor.getColumnIndex("age")));
		setGender(cursor.getInt(cursor
				.getColumnIndex("gender")));
		setLatitude(cursor.getString(cursor
				.getColumnIndex("latitude")));
		setLongitude(cursor.getString(cursor
				.getColumnIndex("longitude")));
		setFriend(cursor.getInt(cursor
				.getColumnIndex("is_friend")) == 1);
		setSignature(cursor.getString(cursor
				.getColumnIndex("signature")));
		setEngagement(cursor.getString(cursor
				.getColumnIndex("engagement")));
		return this;
	}
}
