/*
 * Models a post with its text, counters, location and author, and moves it between a JSON
 * response, a database row and an Android Parcel. parserToObj and getBlogByCursor fill the same
 * instance in place and return it, while toContentValues produces a row whose column names match
 * those getBlogByCursor reads back. The location and author are held as separate LocationInfo and
 * UserBasic objects whose fields are flattened into address, coordinate, userid, nickname and
 * headpic columns. writeToParcel and CREATOR must keep the same field order.
 */
package com.calmetix.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calmetix.map.location.LocationInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Blog implements Parcelable {

	private String id; 
	private String content;
	private String appendix;
	private int type;
	private int laud; 
	private int hiss; 
	private String expand; 
	private LocationInfo locationInfo;
	private long time;
	private int comment;
	private UserBasic user;
	/**
	 * operate, closed and edited start at 0 and are stored, parsed and parcelled like the other
	 * counters.
	 */
	private int operate = 0 ;

	private int closed = 0 ;

	private int edited = 0 ;

	public int getEdited() {
		return edited;
	}

	public void setEdited(int edited) {
		this.edited = edited;
	}

	public int getClosed() {
		return closed;
	}

	public void setClosed(int closed) {
		this.closed = closed;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAppendix(String appendix) {
		this.appendix = appendix;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLaud(int laud) {
		this.laud = laud;
	}

	public void setHiss(int hiss) {
		this.hiss = hiss;
	}

	public void setExpand(String expand) {
		this.expand = expand;
	}

	public void setLocationInfo(LocationInfo locationInfo) {
		this.locationInfo = locationInfo;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public void setUser(UserBasic user) {
		this.user = user;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getAppendix() {
		// A null or empty appendix reads as "", so database rows and parcels get "" instead of
		// null.
		return TextUtils.isEmpty(appendix)?"":appendix;
	}

	public int getType() {
		return type;
	}

	public int getLaud() {
		return laud;
	}

	public int getHiss() {
		return hiss;
	}

	public String getExpand() {
		// Only null is mapped to "" here; an empty expand is returned as is.
		return expand==null?"":expand;
	}

	public LocationInfo getLocationInfo() {
		return locationInfo;
	}

	public long getTime() {
		return time;
	}

	public int getComment() {
		return comment;
	}

	public UserBasic getUser() {
		return user;
	}

	public int getOperate() {
		return operate;
	}

	public void setOperate(int operate) {
		this.operate = operate;
	}

	public ContentValues toContentValues(){
		ContentValues cv = new ContentValues();
		cv.put("id", getId());
		cv.put("content", getContent());
		cv.put("appendix", getAppendix());
		cv.put("time", getTime());
		cv.put("type", getType());
		cv.put("laud", getLaud());
		cv.put("hiss", getHiss());
		cv.put("expand", getExpand());
		cv.put("comment", getComment());
		// Requires locationInfo and user to be set; with either null this throws
		// NullPointerException.
		cv.put("address", getLocationInfo().getAddress()); 
		cv.put("coordinate", getLocationInfo().getCoordinate());
		cv.put("userid", getUser().getUserid());
		cv.put("nickname", getUser().getNickname());
		cv.put("headpic", getUser().getHeadpic());
		cv.put("operate", getOperate());
		cv.put("closed", getClosed());
		cv.put("edited", getEdited());
		return cv;
	}

	public Blog parserToObj(String jsonStr) throws JSONException{
		JSONObject jsonObj = new JSONObject(jsonStr);
		// The JSON keys differ from the field names: id comes from "devId" and content from
		// "message". getString and getInt throw JSONException for any missing key, leaving this
		// object partly filled.
		this.id = jsonObj.getString("devId");
		this.content = jsonObj.getString("message");
		this.appendix = jsonObj.getString("appendix");
		this.type = jsonObj.getInt("type");
		this.laud = jsonObj.getInt("laud");
		this.hiss = jsonObj.getInt("hiss");
		this.expand = jsonObj.getString("expand");    
		this.locationInfo = new LocationInfo();
		this.locationInfo.setAddress(jsonObj.getString("address")); 
		this.locationInfo.setCoordinate(jsonObj.getString("coordinate"));
		this.time = jsonObj.getLong("time");
		this.comment = jsonObj.getInt("comment");

		// Author fields come from the nested "userinfo" object, whose id key is "userId".
		JSONObject userinfoJsonObj = jsonObj.getJSONObject("userinfo");
		this.user = new UserBasic();
		this.user.setUserid(userinfoJsonObj.getString("userId"));
		this.user.setNickname(userinfoJsonObj.getString("nickname"));
		this.user.setHeadpic(userinfoJsonObj.getString("headpic"));
		this.operate = jsonObj.getInt("operate");
		this.closed = jsonObj.getInt("closed");
		this.edited = jsonObj.getInt("edited");

		return this;
	}

	/**
	 * Reads the columns written by toContentValues; getColumnIndex returns -1 for an absent
	 * column, so the cursor must include all of them.
	 */
	public Blog getBlogByCursor(Cursor cursor){
		this.setId(cursor.getString(cursor.getColumnIndex("id")));
		this.setContent(cursor.getString(cursor.getColumnIndex("content")));
		this.setAppendix(cursor.getString(cursor.getColumnIndex("appendix")));
		this.setType(cursor.getInt(cursor.getColumnIndex("type")));
		this.setLaud(cursor.getInt(cursor.getColumnIndex("laud")));
		this.setHiss(cursor.getInt(cursor.getColumnIndex("hiss")));
		this.setExpand(cursor.getString(cursor.getColumnIndex("expand")));
		// A new LocationInfo and UserBasic are made on each call, so objects from an earlier fill
		// are not shared.
		this.locationInfo = new LocationInfo();
		this.locationInfo.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		this.locationInfo.setCoordinate(cursor.getString(cursor.getColumnIndex("coordinate")));
		this.setTime(cursor.getLong(cursor.getColumnIndex("time")));
		this.setComment(cursor.getInt(cursor.getColumnIndex("comment")));
		this.user = new UserBasic();
		this.user.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
		this.user.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
		this.user.setHeadpic(cursor.getString(cursor.getColumnIndex("headpic")));
		this.setOperate(cursor.getInt(cursor.getColumnIndex("operate")));
		this.setClosed(cursor.getInt(cursor.getColumnIndex("closed")));
		this.setEdited(cursor.getInt(cursor.getColumnIndex("edited")));
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match createFromParcel exactly, since Parcel values are read back
		// by position; appendix and expand go through their getters, so a null comes back as "".
		dest.writeString(this.getId());
		dest.writeString(this.getContent());
		dest.writeString(this.getAppendix());
		dest.writeInt(this.getType());
		dest.writeInt(this.getLaud());
		dest.writeInt(this.getHiss());
		dest.writeString(this.getExpand());   
		// LocationInfo and UserBasic are nested as Parcelables; a null value is written as null
		// and read back as null.
		dest.writeParcelable(this.getLocationInfo(), 0);
		dest.writeLong(this.getTime());
		dest.writeInt(this.getComment());
		dest.writeParcelable(this.user,0);
		dest.writeInt(this.getOperate());
		dest.writeInt(this.getClosed());  
		dest.writeInt(this.getEdited());
	}

	public static final Parcelable.Creator<Blog> CREATOR =  new Parcelable.Creator<Blog>(){

		@Override
		public Blog createFromParcel(Parcel source) {
			Blog blog = new Blog(); 
			blog.setId(source.readString());
			blog.setContent(source.readString());
			blog.setAppendix(source.readString());
			blog.setType(source.readInt());
			blog.setLaud(source.readInt());
			blog.setHiss(source.readInt());
			blog.setExpand(source.readString()); 
			// Blog's class loader is passed so the nested LocationInfo and UserBasic classes can
			// be found when unparcelling.
			blog.setLocationInfo((LocationInfo) source.readParcelable(Blog.class.getClassLoader()));
			blog.setTime(source.readLong());
			blog.setComment(source.readInt());
			blog.setUser((UserBasic) source.readParcelable(Blog.class.getClassLoader()));
			blog.setOperate(source.readInt());
			blog.setClosed(source.readInt());  
			blog.setEdited(source.readInt());
			return blog;
		}

		@Override
		public Blog[] newArray(int size) {
			return new Blog[size];
		}

	};
}
