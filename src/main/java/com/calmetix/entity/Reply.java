/*
 * Extends the comment parse with the other side of a reply. After the base class reads its fields,
 * the same JSON is parsed again to pull the required beau object's userId, nickname and headpic
 * into otherSideUser.
 */
package com.calmetix.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复实体类
 */
public class Reply extends CommentBase {

	private UserBasic otherSideUser;


	public UserBasic getOtherSideUser() {
		return otherSideUser;
	}

	public void setOtherSideUser(UserBasic otherSideUser) {
		this.otherSideUser = otherSideUser;
	}
	
	@Override
	public Reply parserToObj(String json) throws JSONException {
		super.parserToObj(json);
		
		/*
		 * 开始解析beau回复对象(另一方)
		 */
		JSONObject beauJsonObj = new JSONObject(json).getJSONObject("beau");
		// Each parse replaces any earlier otherSideUser with a new object.
		otherSideUser = new UserBasic();
		otherSideUser.setUserid(beauJsonObj.getString("userId"));
		otherSideUser.setNickname(beauJsonObj.getString("nickname"));
		otherSideUser.setHeadpic(beauJsonObj.getString("headpic"));

		return this;
	}
}
