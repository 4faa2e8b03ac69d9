/*
 * Holds a stranger's age, gender, like state and like count on top of the basic user fields.
 * parserToObj fills them from a JSON string, requires all seven keys and returns the same
 * instance.
 */
package com.calmetix.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Stranger extends UserBasic {

	/*
	 * 年龄
	 */
	private int age;
	
	/*
	 * 性别
	 */
	private int gender;
	
	/*
	 * 好友状态，0是好友，1不是好友
	 */
	private boolean isLike;
	
	/*
	 * 点赞次数
	 */
	private int likeCount;

	/**
	 * These accessors use Stranger's own age and gender fields, which hide the protected ones in
	 * UserBasic; UserBasic's parcel code still reaches them because it calls the getters.
	 */
	@Override
	public int getAge() {
		return age;
	}

	@Override
	public void setAge(int age) {
		this.age = age;
	}

	@Override
	public int getGender() {
		return gender;
	}

	@Override
	public void setGender(int gender) {
		this.gender = gender;
	}

	public boolean isLike() {
		return isLike;
	}

	/**
	 * Maps the server flag in reverse: 0 gives true, and any other value, such as 1, gives false.
	 */
	public void setLike(int flag) {
		if (flag==0) {
			this.isLike=true;
		}else {
			this.isLike=false;
		}
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	
	public Stranger parserToObj(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		setHeadpic(jsonObj.getString("headpic"));
		setUserid(jsonObj.getString("userid"));
		setNickname(jsonObj.getString("nickname"));
		setAge(jsonObj.getInt("age"));
		setGender(jsonObj.getInt("gender"));
		setLike(jsonObj.getInt("islike"));
		setLikeCount(jsonObj.getInt("like_count"));
		return this;
	}
}
