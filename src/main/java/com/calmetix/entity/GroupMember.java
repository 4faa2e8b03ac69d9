/*
 * Group member record that extends the basic user with an owner value, a member status and a
 * membership flag, filled from one JSON object by parserToObj.
 */
package com.calmetix.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMember extends UserBasic {
	private int owner = 0;
	private int memberStatus = 0;
	private boolean isGroupMember;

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


	public boolean isGroupMember() {
		return isGroupMember;
	}

	/**
	 * A flag of 0 sets isGroupMember to true, and any other value, such as 1 or -1, sets it to
	 * false.
	 */
	public void setGroupMember(int flag) {
		if (flag == 0) {
			isGroupMember = true;
		} else {
			isGroupMember = false;
		}
	}


	public GroupMember parserToObj(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		setUserid(jsonObj.getString("member_id"));
		setHeadpic(jsonObj.getString("member_headpic"));
		setNickname(jsonObj.getString("member_name"));
		// optInt gives 0 when "owner" or "memberStatus" is absent, while the three member_ keys
		// above are required and throw JSONException if missing.
		setOwner(jsonObj.optInt("owner"));
		setMemberStatus(jsonObj.optInt("memberStatus"));
		return this;
	}
}
