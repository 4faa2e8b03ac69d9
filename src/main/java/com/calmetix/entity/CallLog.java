package com.calmetix.entity;

/**
 * One entry of the SIP call log: the other user, his name and head picture from the friend table,
 * the date (ms), the duration (s) and the type (1 incoming, 2 outgoing, 3 missed).
 */
public class CallLog {

	private String userId;
	private String name;
	private String head;
	private long date;
	private int duration;
	private int type;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
