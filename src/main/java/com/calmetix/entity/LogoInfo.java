/*
 * Parcelable holder of a background image URL, a description and a host flag. The constructor and
 * setBgUrl both turn a server-relative "/defer_files/" path into a full one by prefixing
 * HttpConfig.MSG_FILE_URL, and the parcel form is rebuilt through the constructor.
 */
package com.calmetix.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class LogoInfo implements Parcelable {
	private String bgUrl;
	private String desc;
	private boolean isHost;
	public boolean isHost() {
		return isHost;
	}

	public void setHost(boolean isHost) {
		this.isHost = isHost;
	}

	public LogoInfo(String bgUrl, String desc,boolean isHost) {
		// Example: "/defer_files/a.jpg" becomes MSG_FILE_URL + "/defer_files/a.jpg", while null,
		// "" and paths without that prefix are kept as given.
		this.bgUrl = (!TextUtils.isEmpty(bgUrl) && bgUrl
				.startsWith("/defer_files/")) ? com.calmetix.net.HttpConfig.MSG_FILE_URL
				+ bgUrl : bgUrl;
		this.desc = desc;
		this.isHost = isHost;
	}

	public String getBgUrl() {
		return bgUrl;
	}

	public void setBgUrl(String bgUrl) {
		this.bgUrl = (!TextUtils.isEmpty(bgUrl) && bgUrl
				.startsWith("/defer_files/")) ? com.calmetix.net.HttpConfig.MSG_FILE_URL
				+ bgUrl : bgUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bgUrl);
		dest.writeString(desc);
		// The flag is written as an int, 1 for true and 0 for false, after the two strings.
		dest.writeInt(isHost ? 1 : 0);
	}

	public static final Parcelable.Creator<LogoInfo> CREATOR = new Parcelable.Creator<LogoInfo>() {
		@Override
		public LogoInfo createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the reads run in the order writeToParcel
			// wrote them (bgUrl, desc, then the flag), and any nonzero int counts as true.
			LogoInfo logoInfo = new LogoInfo(source.readString(),
					source.readString(), source.readInt() == 0 ? false : true);
			return logoInfo;
		}

		@Override
		public LogoInfo[] newArray(int size) {
			return new LogoInfo[size];
		}
	};
}
