/*
 * Adds the member's status within a group, defaulting to 0, to the basic user fields.
 */
package com.calmetix.entity;

public class NearbyGroupMember extends UserBasic {

	private int memberStatus = 0;

	public int getMemberStatus() {
		return memberStatus;
	}

	public void setMemberStatus(int memberStatus) {
		this.memberStatus = memberStatus;
	}

}
