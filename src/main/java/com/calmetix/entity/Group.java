/*
 * Models a chat group with an id, name, head picture, owner and member status, and converts it
 * between server JSON, a database row and a Parcel. parserToObj, getGroupByCursor and
 * createFromParcel all set the head picture through setHeadpic, which turns a "/defer_files/" path
 * into a full URL.
 */
package com.calmetix.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群实体
 */
public class Group  implements Parcelable {
	private String id;
	private String name;
	private String headpic;
	private int owner=0;
	/**
	 * Both default to 0 and are saved to the owner and member_status columns.
	 */
	private int memberStatus=0;

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public int getMemberStatus() {
		return memberStatus;
	}

	public void setMemberStatus(int memberStatus) {
		this.memberStatus = memberStatus;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHeadpic() {
		return headpic ==null?"":headpic ;
	}

	public void setHeadpic(String headpic) {
		// A non-empty path beginning with "/defer_files/" is prefixed with HttpConfig.FILE_URL;
		// any other value, including null, is stored unchanged.
		this.headpic = !TextUtils.isEmpty(headpic)&&headpic
                .startsWith("/defer_files/")?com.calmetix.net.HttpConfig.FILE_URL + headpic
                : headpic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 解析服务器返回的数据转成Group
	 * @param jsonStr JSON格式的数据
	 */
	public Group parserToObj(String jsonStr) throws JSONException{
		JSONObject jsonObj = new JSONObject(jsonStr);
		this.setId(jsonObj.getString("group_id"));
		this.setName(jsonObj.getString("group_name")); 
		this.setHeadpic(jsonObj.getString("group_headpic"));
		// owner and memberStatus use optInt, so missing keys give 0, while the three group_ keys
		// are required.
		this.setOwner(jsonObj.optInt("owner"));
		this.setMemberStatus(jsonObj.optInt("memberStatus"));

		return this;
	}

	/**
	 * 返回转化到ContentValues的数据
	 * @return
	 */
	public ContentValues toContentValues(){
		ContentValues cv  = new ContentValues();
		cv.put("group_id", getId());
		cv.put("name", getName());
		// getHeadpic turns a null picture into "", so the row never stores null there.
		cv.put("headpic", getHeadpic());
		cv.put("owner", this.getOwner());
		cv.put("member_status", this.getMemberStatus());
		return cv;
	}
	/***
	 * 根据Cursor对象查询字段赋给Group对象
	 */
	public Group getGroupByCursor(Cursor cursor){
		this.setId(cursor.getString(cursor.getColumnIndex("group_id")));
		this.setName(cursor.getString(cursor.getColumnIndex("name")));
		this.setHeadpic(cursor.getString(cursor.getColumnIndex("headpic")));
		this.setOwner(cursor.getInt(cursor.getColumnIndex("owner")));
		this.setMemberStatus(cursor.getInt(cursor.getColumnIndex("member_status")));

		return this;
	}

	@Override
	public int describeContents() { 
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		// The raw field is written, possibly null, and createFromParcel passes it back through
		// setHeadpic; the fields must stay in this order.
		dest.writeString(this.headpic);
		dest.writeInt(this.owner);
		dest.writeInt(this.memberStatus); 
	}

	public static final Parcelable.Creator<Group> CREATOR=new Parcelable.Creator<Group>(){
		@Override
		public Group createFromParcel(Parcel source) { 
			Group group   = new Group();
			group.setId(source.readString());
			group.setName(source.readString());
			group.setHeadpic(source.readString());
			group.setOwner(source.readInt());
			group.setMemberStatus(source.readInt());
			return group;
		}

		@Override
		public Group[] newArray(int size) {
			return new Group[size];
		}

	};
}
