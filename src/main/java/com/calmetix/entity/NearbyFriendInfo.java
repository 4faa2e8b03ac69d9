/*
 * Holds the extended profile of a nearby user on top of the NearbyFriend fields and fills it from
 * a JSON string. parserToObj reads the photo array first, which may also set the head picture,
 * then copies each profile, couple-time and location field through its setter and returns the same
 * instance. Every key it reads must be present, or a JSONException stops parsing partway with the
 * earlier fields already set.
 */
package com.calmetix.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyFriendInfo extends NearbyFriend {
	
	private String constellation="";//星座
	private String profession="";//职业
	private String company="";//公司
	private String homeland="";//故乡
	private String school="";//毕业学校
	/**
	 * Unlike the other profile fields, livesIn starts as null until parserToObj or setLivesIn
	 * assigns it.
	 */
	private String livesIn;//现居地
	private List<Photo> photos;
	/**
	 * strTime and endTime keep the raw startTime and endTime strings from the JSON and are never
	 * parsed.
	 */
	private String strTime="";//情侶时间
	private String endTime="";
	private String engDesc="";//情侶描述
	
	
	public String getLivesIn() {
		return livesIn;
	}

	public void setLivesIn(String livesIn) {
		this.livesIn = livesIn;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}

	public String getConstellation() {
		return constellation;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getHomeland() {
		return homeland;
	}

	public void setHomeland(String homeland) {
		this.homeland = homeland;
	}

	@Override
	public NearbyFriendInfo parserToObj(String jsonStr)
			throws JSONException {
		JSONObject userInfoJson = new JSONObject(jsonStr);
		
		// Each photo entry needs photoUrl and headEnable. An entry with headEnable 1 becomes a
		// head photo and also calls setHeadpic, so the last such entry wins; for example, flags
		// [1,0,1] leave the third URL as the head picture.
		JSONArray photoArr = userInfoJson.getJSONArray("photos");
		List<Photo> photos =new ArrayList<Photo>();
		for (int i = 0; i < photoArr.length(); i++) {
			photos.add(new Photo(photoArr.getJSONObject(i).getString("photoUrl"),
					photoArr.getJSONObject(i).getInt("headEnable")==1?true:false));
			if (photoArr.getJSONObject(i).getInt("headEnable")==1) {
				setHeadpic(photoArr.getJSONObject(i).getString("photoUrl"));
			}
		}
		setPhotos(photos);
		setUserid(userInfoJson.getString("userId"));
		setNickname(userInfoJson.getString("nickname"));
		setSignature(userInfoJson.getString("signature"));
		
		// gender and age are read as strings first so that an empty value skips the setter; a
		// non-empty value that is not numeric makes getInt throw.
		if (!TextUtils.isEmpty(userInfoJson.getString("gender"))) {
			setGender(userInfoJson.getInt("gender"));
		}
		if (!TextUtils.isEmpty(userInfoJson.getString("age"))) {
			setAge(userInfoJson.getInt("age"));
		}
		setConstellation(userInfoJson.getString("constellation"));
		setProfession(userInfoJson.getString("profession"));
		setCompany(userInfoJson.getString("company"));
		setHomeland(userInfoJson.getString("homeland"));
		setSchool(userInfoJson.getString("school"));
		setEmotion(userInfoJson.getString("emotion"));
		setEngagement(userInfoJson.getString("engagement"));
		
		String startTime = userInfoJson.getString("startTime");
		setStrTime(startTime);
		String endTime = userInfoJson.getString("endTime");
		setEndTime(endTime);
		
		setEngDesc(userInfoJson.getString("engDescription"));//情侶描述
		setLongitude(userInfoJson.getString("longitude"));
		setLatitude(userInfoJson.getString("latitude"));
		// The JSON key inhabit feeds livesIn.
		setLivesIn(userInfoJson.getString("inhabit"));
		return this;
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

	public String getEngDesc() {
		return engDesc;
	}

	public void setEngDesc(String engDesc) {
		this.engDesc = engDesc;
	}
	
	
}
