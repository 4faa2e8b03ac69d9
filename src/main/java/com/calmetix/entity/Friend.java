/*
 * Models a friend as a UserBasic with a signature, coordinates, type, status and a UI check flag,
 * converting between a server JSON object, a database row and a Parcel. Each conversion covers a
 * different set of fields: the JSON and Parcel paths carry longitude and latitude and the row does
 * not, while only the Parcel carries age, gender and the check flag. parserToObj and
 * getFriendByCursor fill this instance in place and return it.
 */
package com.calmetix.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友实体
 */
public class Friend extends UserBasic implements Parcelable {

	private String signature;
	private String longitude;
	private String latitude;
	/**
	 * Defaults to 1 only for objects built directly; parserToObj sets 0 when friend_type is
	 * missing.
	 */
	private int type=1;
	private int status=0;
	private boolean isChecked=false;//是否已打勾

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSignature() {
		// Null reads as "", so rows and parcels store "" rather than null.
		return signature==null?"":signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 解析服务器返回的数据转成Friend
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public Friend parserToObj(String jsonStr) throws JSONException{
		JSONObject jsonObj = new JSONObject(jsonStr);
		// friend_id, friend_headpic and friend_nickname are required and throw JSONException when
		// absent; the other keys use optString, giving "", or optInt, giving 0.
		this.setUserid(jsonObj.getString("friend_id"));
		this.setHeadpic(jsonObj.getString("friend_headpic"));
		this.setNickname(jsonObj.getString("friend_nickname"));
		this.setSignature(jsonObj.optString("friend_signature"));
		this.setLongitude(jsonObj.optString("friend_longitude"));
		this.setLatitude(jsonObj.optString("friend_latitude"));
		this.setType(jsonObj.optInt("friend_type"));
		this.setStatus(jsonObj.optInt("friend_status"));

		return this;
	}

	/**
	 * 返回转化到ContentValues的数据
	 * @return
	 */
	public ContentValues toContentValues(){
		ContentValues cv  = new ContentValues();
		// The row keys the friend by friend_id; getFriendByCursor reads the same six columns back.
		cv.put("friend_id", getUserid());
		cv.put("headpic", getHeadpic());
		cv.put("nickname", getNickname());
		cv.put("signature", this.getSignature());
		cv.put("type", this.getType());
		cv.put("status", this.getStatus());

		return cv;
	}

	/***
	 * 根据Cursor对象查询字段赋给Friend对象
	 */
	public Friend getFriendByCursor(Cursor cursor){
		this.setUserid(cursor.getString(cursor.getColumnIndex("friend_id")));
		this.setHeadpic(cursor.getString(cursor.getColumnIndex("headpic")));
		this.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
		this.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
		this.setType(cursor.getInt(cursor.getColumnIndex("type")));
		this.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Values are read back by position, so this order must match createFromParcel; age and
		// gender come from UserBasic.
		dest.writeString(this.getUserid());
		dest.writeString(this.getHeadpic());
		dest.writeString(this.getNickname());
		dest.writeInt(this.getAge());
		dest.writeInt(this.getGender());
		dest.writeString(this.getSignature());
		dest.writeString(this.getLongitude());
		dest.writeString(this.getLatitude());
		dest.writeInt(this.getType());
		dest.writeInt(this.getStatus());
		// writeValue boxes the boolean; createFromParcel casts it back to Boolean and unboxes it
		// into setChecked.
		dest.writeValue(this.isChecked());
	}

	public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>(){

		@Override
		public Friend createFromParcel(Parcel source) {
			Friend friend = new Friend();
			friend.setUserid(source.readString());
			friend.setHeadpic(source.readString());
			friend.setNickname(source.readString());
			friend.setAge(source.readInt());
			friend.setGender(source.readInt());
			friend.setSignature(source.readString());
			friend.setLongitude(source.readString());
			friend.setLatitude(source.readString());
			friend.setType(source.readInt());
			friend.setStatus(source.readInt());
			friend.setChecked((Boolean) source.readValue(Boolean.class.getClassLoader()));
			
			return friend;
		}

		@Override
		public Friend[] newArray(int size) {
			return new Friend[size];
		}

	};

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
 
}
