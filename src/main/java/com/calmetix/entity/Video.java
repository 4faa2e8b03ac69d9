package com.calmetix.entity;

/**
 * The video attachment of a blog: the video file and its thumbnail image (local paths or URLs).
 */
public class Video {

	private String filePath;
	private String thumbnail;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
