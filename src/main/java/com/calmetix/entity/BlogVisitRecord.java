package com.calmetix.entity;

/**
 * One row of the blog_visit_record table: for a user (or group) id and a blog classify, the id of
 * the newest blog already seen.
 */
public class BlogVisitRecord {

	private String id;
	private int type;
	private String lastBlogId;

	public BlogVisitRecord(String id, int type, String lastBlogId) {
		this.id = id;
		this.type = type;
		this.lastBlogId = lastBlogId;
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getLastBlogId() {
		return lastBlogId;
	}
}
