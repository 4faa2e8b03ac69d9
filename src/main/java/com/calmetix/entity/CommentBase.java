/*
 * Holds a comment's id, text, time and author, and fills itself from one of two JSON shapes,
 * returning itself so calls can be chained.
 */
package com.calmetix.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentBase {

	private String id;
	private String content;
	private long time;
	private UserBasic user;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}

	public UserBasic getUser() {
		return user;
	}
	public void setUser(UserBasic user) {
		this.user = user;
	}

	public CommentBase parserToObj(String jsonStr) throws JSONException{
		JSONObject jsonObj = new JSONObject(jsonStr);
		// Text comes from the "message" key and author data from the nested "userinfo" object; any
		// missing key throws JSONException.
		this.setId(jsonObj.getString("id"));
		this.setContent(jsonObj.getString("message"));
		this.setTime(jsonObj.getLong("time"));

		this.user = new UserBasic();
		JSONObject userinfoJson = jsonObj.getJSONObject("userinfo");
		user.setUserid(userinfoJson.getString("userId"));
		user.setNickname(userinfoJson.getString("nickname"));
		user.setHeadpic(userinfoJson.getString("headpic"));

		return this;
	}

	/**
	 * Reads a flat object with the author fields and time at the top level; id and content are
	 * left as they were.
	 */
	public CommentBase parserZanXuToObj(String jsonStr) throws JSONException{
		JSONObject jsonObj = new JSONObject(jsonStr);

		this.user = new UserBasic();
		user.setUserid(jsonObj.getString("userId"));
		user.setNickname(jsonObj.getString("nickname"));
		user.setHeadpic(jsonObj.getString("headpic")); 
		this.setTime(jsonObj.getLong("time"));

		return this;
	}
}
