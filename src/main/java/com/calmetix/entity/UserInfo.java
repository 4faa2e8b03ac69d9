package com.calmetix.entity;

import android.text.TextUtils;

import com.calmetix.net.HttpConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The full profile of a user as /user/info.php returns it and UserInfoActivity edits it. As a
 * UserBasic it travels in a Parcel as the basic user only.
 */
public class UserInfo extends UserBasic {

	private String phone;
	private String email;
	private String signature;
	private String birthday;
	private String constellation;
	private String address;
	private String livesIn;
	private String intro;
	private String company;
	private String school;
	private double latitude;
	private double longitude;
	private List<ImageItem> pics = new ArrayList<ImageItem>();

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLivesIn() {
		return livesIn;
	}

	public void setLivesIn(String livesIn) {
		this.livesIn = livesIn;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public List<ImageItem> getPics() {
		return pics;
	}

	public void setPics(List<ImageItem> pics) {
		this.pics = pics;
	}

	/**
	 * Fills this profile from the "data" object of /user/info.php. Album photo paths that start
	 * with "/defer_files/" get the file server prefix, like every other picture the app shows. A
	 * user without a known position reads as 0,0.
	 */
	public UserInfo parserToObj(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		setUserid(jsonObj.getString("userId"));
		setNickname(jsonObj.getString("nickname"));
		setHeadpic(jsonObj.getString("headpic"));
		setGender(jsonObj.getInt("gender"));
		setAge(jsonObj.getInt("age"));
		phone = jsonObj.getString("phone");
		email = jsonObj.getString("email");
		signature = jsonObj.getString("signature");
		birthday = jsonObj.getString("birthday");
		constellation = jsonObj.getString("constellation");
		address = jsonObj.getString("address");
		livesIn = jsonObj.getString("inhabit");
		intro = jsonObj.getString("intro");
		company = jsonObj.getString("company");
		school = jsonObj.getString("school");
		latitude = jsonObj.optDouble("latitude", 0);
		longitude = jsonObj.optDouble("longitude", 0);

		pics = new ArrayList<ImageItem>();
		JSONArray photoArr = jsonObj.getJSONArray("photos");
		for (int i = 0; i < photoArr.length(); i++) {
			String url = photoArr.getJSONObject(i).getString("photoUrl");
			if (!TextUtils.isEmpty(url) && url.startsWith(HttpConfig.DEFER_FILE_URL)) {
				url = HttpConfig.FILE_URL + url;
			}
			ImageItem item = new ImageItem();
			item.setPhotoPath(url);
			pics.add(item);
		}
		return this;
	}
}
