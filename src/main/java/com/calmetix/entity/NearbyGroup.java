/*
 * Models a group found near the user, with its location, member count, owner, members, photos and
 * optional event details. It converts between three forms: a database row (toContentValues and
 * getGroupByCursor), a JSON response (parserToObj) and a Parcel (writeToParcel and CREATOR). Each
 * conversion fills the same instance through setters and returns it. The forms cover different
 * fields: the row leaves out owner, members, photos and event fields, and the parcel leaves out
 * owner, members and memberStatus, so only JSON parsing fills owner and members. The parcel write
 * and read must keep the same field order.
 */
package com.calmetix.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.calmetix.map.location.LocationInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyGroup extends Group {
	private String description;
	/**
	 * Stays null when the JSON lacks latitude or longitude, and toContentValues then leaves out
	 * the coordinate columns.
	 */
	private LocationInfo locationInfo;
	private int memberCount;
	private long time;
	/**
	 * Raw server status value; parserToObj leaves it at 0 when the status key is missing.
	 */
	private int status;
	private int memberStatus = 0;//自己在群组的状态
	private User ownerUser;
	/**
	 * members and ownerUser are set only by parserToObj, and only when the JSON has the members or
	 * owner key.
	 */
	private List<NearbyGroupMember> members;
	/**
	 * Stays null rather than empty when the JSON has no photos key.
	 */
	private List<Photo> photos;
	
	private String activity = "";//活动主题
	private String strTime = "";//开始时间
	private String endTime = "";//结束时间
	private String actDesc = "";//活动描述
	
	public User getOwnerUser() {
		return ownerUser;
	}

	public void setOwnerUser(User ownerUser) {
		this.ownerUser = ownerUser;
	}

	public List<NearbyGroupMember> getMembers() {
		return members;
	}

	public void setMembers(List<NearbyGroupMember> members) {
		this.members = members;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public LocationInfo getLocationInfo() {
		return locationInfo;
	}

	public void setLocationInfo(LocationInfo locationInfo) {
		this.locationInfo = locationInfo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
	
	/**
	 * Overrides the Group accessors so the value lives in this class's own field, which starts at
	 * 0.
	 */
	@Override
	public int getMemberStatus() {
		return memberStatus;
	}

	@Override
	public void setMemberStatus(int memberStatus) {
		this.memberStatus = memberStatus;
	}

	/**
	 * The keys match the column names that getGroupByCursor reads back. Latitude and longitude are
	 * put only when a location exists, yet getGroupByCursor always builds a LocationInfo from
	 * those columns.
	 */
	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("id", getId());
		values.put("name", getName());
		values.put("headpic", getHeadpic());
		values.put("description", getDescription());
		values.put("time", getTime());
		if (getLocationInfo() != null) {
			values.put("latitude", getLocationInfo().getLatitude());
			values.put("longitude", getLocationInfo().getLongitude());
		}
		values.put("member_count", getMemberCount());
		values.put("status", getStatus());
		values.put("member_status", getMemberStatus());
		return values;
	}
	
	@Override
	public NearbyGroup getGroupByCursor(Cursor cursor) {
		setId(cursor.getString(cursor.getColumnIndex("id")));
		setName(cursor.getString(cursor.getColumnIndex("name")));
		setHeadpic(cursor.getString(cursor.getColumnIndex("headpic")));
		double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
		double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
		setLocationInfo(new LocationInfo(latitude,longitude));
		setDescription(cursor.getString(cursor.getColumnIndex("description")));
		setTime(cursor.getLong(cursor.getColumnIndex("time")));
		setMemberCount(cursor.getInt(cursor.getColumnIndex("member_count")));
		setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		setMemberStatus(cursor.getInt(cursor.getColumnIndex("member_status")));
		return this;
	}
	
	@Override
	public NearbyGroup parserToObj(String jsonStr) throws JSONException {
		// cmtId, name and description are required. headpic, member, status and time use opt
		// calls, so they fall back to an empty string or 0.
		JSONObject jsonObj = new JSONObject(jsonStr);
		setId(jsonObj.getString("cmtId"));
		setName(jsonObj.getString("name"));
		setHeadpic(jsonObj.optString("headpic"));
		setDescription(jsonObj.getString("description"));
		// A location needs both coordinates; address and locId are optional and default to an
		// empty string and 0.
		if (jsonObj.has("latitude") && jsonObj.has("longitude")) {
			LocationInfo locationInfo = new LocationInfo(jsonObj.getDouble("latitude"), jsonObj.getDouble("longitude"));
			locationInfo.setAddress(jsonObj.optString("address"));
			locationInfo.setId(jsonObj.optInt("locId"));
			setLocationInfo(locationInfo);
		}
		setMemberCount(jsonObj.optInt("member"));
		setStatus(jsonObj.optInt("status"));
		setTime(jsonObj.optLong("time"));
		
		// Event fields keep their empty-string defaults when a key is absent.
		if(jsonObj.has("engagement")){
			setActivity(jsonObj.getString("engagement"));}
		if(jsonObj.has("startTime")){
			setStrTime(jsonObj.getString("startTime"));}
		if(jsonObj.has("endTime")){
			setEndTime(jsonObj.getString("endTime"));}
		if(jsonObj.has("engDescription")){
			setActDesc(jsonObj.getString("engDescription"));}
		
		// The list is built up front, but it is only stored when the photos key exists.
		List<Photo> photos = new ArrayList<Photo>();
		
		if(jsonObj.has("photos")){
			JSONArray photoArray = jsonObj.getJSONArray("photos");
			for (int i = 0; i < photoArray.length(); i++) {
				JSONObject jObject = photoArray.getJSONObject(i);
				Photo photo;
				// Each entry needs photoUrl and headEnable. Only the value 1 marks a head photo,
				// and any other number means it is not one.
				if(jObject.getInt("headEnable") == 1 ){
					photo = new Photo(jObject.getString("photoUrl"), true);
				}else {
					photo = new Photo(jObject.getString("photoUrl"), false);
				}
				photos.add(photo);
			}
			setPhotos(photos);
		}
		
		if(jsonObj.has("owner")){
			User user = new User();
			JSONObject ownerJsonObj = jsonObj.getJSONObject("owner");
			user.setUserid(ownerJsonObj.getString("userId"));
			user.setNickname(ownerJsonObj.getString("nickname"));
			user.setHeadpic(ownerJsonObj.getString("headpic"));
			setOwnerUser(user);
		}
		// Each member entry needs userId, nickname, headpic and memberStatus. The member's
		// setHeadpic comes from UserBasic, which prefixes /defer_files/ paths with FILE_URL.
		if(jsonObj.has("members")){
			List<NearbyGroupMember> memberList = new ArrayList<NearbyGroupMember>();
			JSONArray memberJsonArr = jsonObj.getJSONArray("members");
			for(int i=0; i<memberJsonArr.length(); i++) {
				NearbyGroupMember member = new NearbyGroupMember();
				JSONObject memberJsonObj = memberJsonArr.getJSONObject(i);
				member.setUserid(memberJsonObj.getString("userId"));
				member.setNickname(memberJsonObj.getString("nickname"));
				member.setHeadpic(memberJsonObj.getString("headpic"));
				member.setMemberStatus(memberJsonObj.getInt("memberStatus"));
				memberList.add(member);
			}
			setMembers(memberList);
			// The early return gives the same result as the final return.
			return this;
		}
		
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match createFromParcel exactly, since Parcel fields carry no names.
		dest.writeString(this.getId());
		dest.writeString(this.getName());
		dest.writeString(this.getHeadpic());
		// A null location is written as a null marker, and readParcelable gives null back for it.
		dest.writeParcelable(this.getLocationInfo(), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeString(this.getDescription());
		dest.writeLong(this.getTime());
		dest.writeInt(this.getMemberCount());
		dest.writeInt(this.getStatus());
		
		dest.writeString(this.getActivity());
		dest.writeString(this.getStrTime());
		dest.writeString(this.getEndTime());
		dest.writeString(this.getActDesc());
		// Each Photo in the list is written through its own Parcelable code; a null list reads
		// back as null.
		dest.writeList(this.getPhotos());
	}
	
	public static final Parcelable.Creator<NearbyGroup> CREATOR = new Parcelable.Creator<NearbyGroup>() {
		
		@Override
		public NearbyGroup[] newArray(int size) {
			return new NearbyGroup[size];
		}
		
		@Override
		public NearbyGroup createFromParcel(Parcel source) {
			// Rebuilds the fields in write order. memberStatus comes back as 0, and owner and
			// members stay null.
			NearbyGroup nearbyGroup = new NearbyGroup();
			nearbyGroup.setId(source.readString());
			nearbyGroup.setName(source.readString());
			nearbyGroup.setHeadpic(source.readString());
			// Uses the creator's own class loader to resolve the LocationInfo class.
			nearbyGroup.setLocationInfo((LocationInfo)source.readParcelable(getClass().getClassLoader()));
			nearbyGroup.setDescription(source.readString());
			nearbyGroup.setTime(source.readLong());
			nearbyGroup.setMemberCount(source.readInt());
			nearbyGroup.setStatus(source.readInt());
			
			nearbyGroup.setActivity(source.readString());
			nearbyGroup.setStrTime(source.readString());
			nearbyGroup.setEndTime(source.readString());
			nearbyGroup.setActDesc(source.readString());
			nearbyGroup.setPhotos(source.readArrayList(Photo.class.getClassLoader()));
			return nearbyGroup;
		}
	};

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getStrTime() {
		return strTime;
	}

	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getActDesc() {
		return actDesc;
	}

	public void setActDesc(String actDesc) {
		this.actDesc = actDesc;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}
}
