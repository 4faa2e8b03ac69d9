/*
 * Carries one chat message through three forms: JSON, a database row and an Android Parcel.
 * parserXmpp reads exactly the keys toXmppString writes, and parserNet reads a server record that
 * uses send_ keys and marks the result as a received one-to-one message. toContentValues and
 * getMessageByCursor share one set of column names, and writeToParcel and createFromParcel share
 * one field order. Server-relative "/defer_files/" paths get HttpConfig.MSG_FILE_URL prepared in
 * front, in the headpic setters and in the parsers for expandPar and media content.
 */
package com.calmetix.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calmetix.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Parcelable {
	private String sessionId;
	private String otherSideId;
	private String otherSideName;
	private String otherSideHeadpic;
	private int messageType;
	private int contentType;

	private String content;
	private String mark;
	private boolean isGroup = false;// sessionid is userid or groupid
	private String groupMemberName;
	private String groupMemberHeadpic;
	private long time;
	private String groupMemberId;
	private boolean isRead = false;
	/**
	 * isSend defaults to true, and parserNet sets it to false for each message it reads.
	 */
	private boolean isSend = true;
	private String recordUserId;// User msg is sent or to who
	private String expandPar;// Extend field,image path or audio url or audio
								// duration or online join room is json ...
	private int unReadCount;
	private int module = 0;

	public boolean isSendSucc() {
		return sendSucc;
	}

	public void setSendSucc(boolean sendSucc) {
		this.sendSucc = sendSucc;
	}

	/**
	 * Defaults to true. It is stored as send_succ and carried in the Parcel, but neither JSON form
	 * includes it.
	 */
	private boolean sendSucc = true;

	public int getModule() {
		return module;
	}

	public void setModule(int module) {
		this.module = module;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Null is reported as "", so writers using this getter store "" instead of null. The getters
	 * for member headpic, member id, expandPar, content, other-side headpic and recordUserId work
	 * the same way.
	 */
	public String getGroupMemberName() {
		return (groupMemberName == null) ? "" : groupMemberName;
	}

	public void setGroupMemberName(String groupMemberName) {
		this.groupMemberName = groupMemberName;
	}

	public String getGroupMemberHeadpic() {
		return (groupMemberHeadpic == null) ? "" : groupMemberHeadpic;
	}

	public void setGroupMemberHeadpic(String groupMemberHeadpic) {
		// Example: "/defer_files/h.png" is stored as MSG_FILE_URL + "/defer_files/h.png", while
		// null, "" or any other value is kept as given.
		this.groupMemberHeadpic = (!TextUtils.isEmpty(groupMemberHeadpic) && groupMemberHeadpic
				.startsWith("/defer_files/")) ? com.calmetix.net.HttpConfig.MSG_FILE_URL
				+ groupMemberHeadpic : groupMemberHeadpic;
	}

	/**
	 * Stores the three values as given. Unlike setGroupMemberHeadpic, this method does not prefix
	 * a "/defer_files/" head path.
	 */
	public void setGroupMember(String memberId, String memberName,
			String memberHead) {
		groupMemberId = memberId;
		groupMemberName = memberName;
		groupMemberHeadpic = memberHead;
	}

	public String getExpandPar() {
		return (expandPar == null) ? "" : expandPar;
	}

	public void setExpandPar(String expandPar) {
		this.expandPar = expandPar;
	}

	public String getGroupMemberId() {
		return (groupMemberId == null) ? "" : groupMemberId;
	}

	public void setGroupMemberId(String groupMemberId) {
		this.groupMemberId = groupMemberId;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getContent() {
		return (content == null) ? "" : content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getOtherSideId() {
		return otherSideId;
	}

	/**
	 * Only the headpic is prefixed; content and expandPar are stored as given. sessionId, time,
	 * mark and the group member fields stay unset.
	 */
	public Message(String otherSideId, String otherSideName,
			String otherSideHeadpic, int messageType, int contentType,
			String content, boolean isGroup, String expandPar) {
		this.messageType = messageType;
		this.contentType = contentType;
		this.content = content;
		this.isGroup = isGroup;
		this.otherSideId = otherSideId;
		this.otherSideName = otherSideName;
		this.otherSideHeadpic = (!TextUtils.isEmpty(otherSideHeadpic) && otherSideHeadpic
				.startsWith("/defer_files/")) ? com.calmetix.net.HttpConfig.MSG_FILE_URL
				+ otherSideHeadpic : otherSideHeadpic;
		this.expandPar = expandPar;
	}

	/**
	 * Sets all three other-side fields in one call, with the same headpic prefixing as
	 * setOtherSideHeadpic.
	 */
	public void setUserInfo(String id, String name, String headpic) {
		otherSideId = id;
		otherSideName = name;
		otherSideHeadpic = (!TextUtils.isEmpty(headpic) && headpic
				.startsWith("/defer_files/")) ? com.calmetix.net.HttpConfig.MSG_FILE_URL
				+ headpic : headpic;
	}

	public void setOtherSideId(String otherSideId) {
		this.otherSideId = otherSideId;
	}

	public String getOtherSideName() {
		return otherSideName;
	}

	public void setOtherSideName(String otherSideName) {
		this.otherSideName = otherSideName;
	}

	public String getOtherSideHeadpic() {
		return (otherSideHeadpic == null) ? "" : otherSideHeadpic;
	}

	public boolean isSend() {
		return isSend;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}

	public void setOtherSideHeadpic(String otherSideHeadpic) {
		this.otherSideHeadpic = (!TextUtils.isEmpty(otherSideHeadpic) && otherSideHeadpic
				.startsWith("/defer_files/")) ? com.calmetix.net.HttpConfig.MSG_FILE_URL
				+ otherSideHeadpic : otherSideHeadpic;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getRecordUserId() {
		return (recordUserId == null) ? "" : recordUserId;
	}

	public void setRecordUserId(String recordUserId) {
		this.recordUserId = recordUserId;
	}

	public Message() {
	}

	/**
	 * Every key except module must be present, or getString/getInt/getLong throws JSONException
	 * partway through, leaving this instance partly filled. isSend, sessionId and sendSucc keep
	 * their current values.
	 */
	public Message parserXmpp(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		setOtherSideId(jsonObj.getString("other_side_id"));
		setOtherSideName(jsonObj.getString("other_side_name"));
		setOtherSideHeadpic(jsonObj.getString("other_side_headpic"));
		setMessageType(jsonObj.getInt("message_type"));
		setContentType(jsonObj.getInt("content_type"));
		setContent(jsonObj.getString("content"));
		setTime(jsonObj.getLong("time"));
		// Any nonzero is_group counts as a group message here.
		setGroup((jsonObj.getInt("is_group") == 0) ? false : true);
		setGroupMemberId(jsonObj.getString("group_member_id"));
		setGroupMemberName(jsonObj.getString("group_member_name"));
		setGroupMemberHeadpic(jsonObj.getString("group_member_headpic"));
		setRecordUserId(jsonObj.getString("record_user_id"));
		setMark(jsonObj.getString("mark_id"));
		String expand = jsonObj.getString("expand_par");
		// Only expandPar is prefixed at this point, and content is kept as received; the headpic
		// setters called above prefix their own paths.
		if (expand.startsWith("/defer_files/")) {
			setExpandPar(com.calmetix.net.HttpConfig.MSG_FILE_URL + expand);
		} else {
			setExpandPar(expand);
		}
		setRead(false);
		setModule(jsonObj.optInt("module",0));
		return this;
	}

	/**
	 * The group flag, isSend and isRead are forced to false whatever the JSON holds. No member
	 * name or headpic is read, and the mark comes from the plain "mark" key rather than "mark_id".
	 */
	public Message parserNet(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		setOtherSideId(jsonObj.getString("send_id"));
		setOtherSideName(jsonObj.getString("send_name"));
		setOtherSideHeadpic(jsonObj.getString("send_headpic"));
		setMessageType(jsonObj.getInt("message_type"));
		setContentType(jsonObj.getInt("content_type"));
		String currentContent = jsonObj.getString("content");

		// These content types carry server file paths
		if ((contentType == Constants.MESSAGE_CONTENT_TYPE_IMAGE)
				|| contentType == Constants.MESSAGE_CONTENT_TYPE_VOICE
				|| contentType == Constants.MESSAGE_CONTENT_TYPE_VIDEO) {
			// Example: an image whose content is "/defer_files/p.jpg" becomes MSG_FILE_URL + that
			// path, while a text message with the same content keeps it unchanged.
			if (!TextUtils.isEmpty(currentContent)
					&& currentContent.startsWith("/defer_files/")) {
				currentContent = com.calmetix.net.HttpConfig.MSG_FILE_URL + currentContent;
			}
		}
		setContent(currentContent);
		setTime(jsonObj.getLong("time"));
		setSend(false);
		setGroup(false);
		setRead(false);
		setGroupMemberId(jsonObj.getString("group_member_id"));
		setMark(jsonObj.getString("mark"));
		String expand = jsonObj.getString("expand_par");
		if (expand.startsWith("/defer_files/")) {
			setExpandPar(com.calmetix.net.HttpConfig.MSG_FILE_URL + expand);
		} else {
			setExpandPar(expand);
		}
		// optInt gives 0 when module is absent, the same default parserXmpp passes explicitly.
		setModule(jsonObj.optInt("module"));
		return this;
	}

	/**
	 * Builds one row whose column names match those getMessageByCursor reads; recordUserId and
	 * unReadCount are left out of the row. Flags go in as 1 or 0 ints, except send_succ, which is
	 * put as a boolean.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("session_id", this.getSessionId());
		cv.put("other_side_id", this.getOtherSideId());
		cv.put("other_side_name", this.getOtherSideName());
		cv.put("other_side_headpic",
				this.getOtherSideHeadpic());
		cv.put("message_type",
				this.getMessageType());
		cv.put("content_type",
				this.getContentType());
		cv.put("content", this.getContent());
		cv.put("mark", this.getMark());
		cv.put("is_group", this.isGroup() ? 1 : 0);
		cv.put("group_member_name",
				this.getGroupMemberName());
		cv.put("group_member_headpic",
				this.getGroupMemberHeadpic());
		cv.put("time", this.getTime());
		cv.put("group_member_id", this.getGroupMemberId());
		cv.put("is_read", this.isRead() ? 1 : 0);
		cv.put("is_send", this.isSend() ? 1 : 0);
		// The column name "expend_par" is used here and in getMessageByCursor, so a change to it
		// has to be made in both places.
		cv.put("expend_par", this.getExpandPar());
		cv.put("module", this.getModule());
		cv.put("send_succ", this.isSendSucc());
		return cv;
	}

	/**
	 * Overwrites this instance from the cursor's current row and returns it. The cursor must be
	 * positioned on a row and include every column named here. Headpics pass through their setters
	 * again on load.
	 */
	public Message getMessageByCursor(Cursor cursor) {
		setSessionId(cursor.getString(cursor
				.getColumnIndex("session_id")));
		setOtherSideId(cursor.getString(cursor
				.getColumnIndex("other_side_id")));
		setOtherSideName(cursor.getString(cursor
				.getColumnIndex("other_side_name")));
		setOtherSideHeadpic(cursor.getString(cursor
				.getColumnIndex("other_side_headpic")));
		setMessageType(cursor.getInt(cursor
				.getColumnIndex("message_type")));
		setContentType(cursor.getInt(cursor
				.getColumnIndex("content_type")));
		setContent(cursor.getString(cursor
				.getColumnIndex("content")));
		setMark(cursor.getString(cursor
				.getColumnIndex("mark")));
		// Only an exact 1 counts as true for the flags read here.
		setGroup((cursor.getInt(cursor
				.getColumnIndex("is_group")) == 1));
		setTime(cursor.getLong(cursor
				.getColumnIndex("time")));
		setGroupMemberId(cursor.getString(cursor
				.getColumnIndex("group_member_id")));
		setGroupMemberName(cursor.getString(cursor
				.getColumnIndex("group_member_name")));
		setGroupMemberHeadpic(cursor.getString(cursor
				.getColumnIndex("group_member_headpic")));
		setRead((cursor.getInt(cursor
				.getColumnIndex("is_read")) == 1));
		setSend((cursor.getInt(cursor
				.getColumnIndex("is_send")) == 1));
		setExpandPar(cursor.getString(cursor
				.getColumnIndex("expend_par")));
		setModule(cursor.getInt(cursor
				.getColumnIndex("module")));
		setSendSucc((cursor.getInt(cursor
				.getColumnIndex("send_succ")) == 1));
		return this;
	}

	/**
	 * Fields whose getters map null to "" always appear. otherSideId, otherSideName and mark are
	 * put as held, and org.json leaves out a key whose value is null. On JSONException the trace
	 * is printed and the keys put so far are still returned.
	 */
	public String toXmppString() {
		JSONObject messageJson = new JSONObject();
		try {
			messageJson.put("other_side_id", this.getOtherSideId());
			messageJson.put("other_side_headpic", this.getOtherSideHeadpic());
			messageJson.put("other_side_name", this.getOtherSideName());
			messageJson.put("message_type", this.getMessageType());
			messageJson.put("content_type", this.getContentType());
			messageJson.put("content", this.getContent());
			messageJson.put("time", this.getTime());
			// is_group is sent as 1 or 0, which parserXmpp reads as nonzero for true.
			messageJson.put("is_group", this.isGroup() ? 1 : 0);
			messageJson.put("group_member_id", this.getGroupMemberId());
			messageJson.put("group_member_name", this.getGroupMemberName());
			messageJson
					.put("group_member_headpic", this.getGroupMemberHeadpic());
			messageJson.put("record_user_id", this.getRecordUserId());
			messageJson.put("mark_id", this.getMark());
			messageJson.put("expand_par", this.getExpandPar());
			messageJson.put("module", this.getModule());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messageJson.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {

		// A Parcel is read back by position, so this order has to match createFromParcel field for
		// field, and a new field goes at the same position in both.
		dest.writeString(this.getSessionId());
		dest.writeString(this.getOtherSideId());
		dest.writeString(this.getOtherSideName());
		dest.writeString(this.getOtherSideHeadpic());
		dest.writeInt(this.getMessageType());
		dest.writeInt(this.getContentType());
		dest.writeString(this.getContent());
		dest.writeString(this.getMark());
		dest.writeInt(this.isGroup() ? 1 : 0);
		dest.writeLong(this.getTime());
		dest.writeString(this.getGroupMemberId());
		dest.writeString(this.getGroupMemberName());
		dest.writeString(this.getGroupMemberHeadpic());
		dest.writeInt(this.isRead() ? 1 : 0);
		dest.writeInt(this.isSend() ? 1 : 0);
		dest.writeString(this.getRecordUserId());
		dest.writeString(this.getExpandPar());
		dest.writeInt(this.getUnReadCount());
		dest.writeInt(this.getModule());
		dest.writeInt(this.isSendSucc()?1:0);
	}

	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		@Override
		public Message createFromParcel(Parcel source) {
			// Rebuilds the message through the setters, so the other-side and member headpics pass
			// the "/defer_files/" check again. Strings that were null arrive as "" wherever the
			// writing getter maps null.
			Message message = new Message();
			message.setSessionId(source.readString());
			message.setOtherSideId(source.readString());
			message.setOtherSideName(source.readString());
			message.setOtherSideHeadpic(source.readString());
			message.setMessageType(source.readInt());
			message.setContentType(source.readInt());
			message.setContent(source.readString());
			message.setMark(source.readString());
			message.setGroup((source.readInt() == 1) ? true : false);
			message.setTime(source.readLong());
			message.setGroupMemberId(source.readString());
			message.setGroupMemberName(source.readString());
			message.setGroupMemberHeadpic(source.readString());
			message.setRead((source.readInt() == 1) ? true : false);
			message.setSend((source.readInt() == 1) ? true : false);
			message.setRecordUserId(source.readString());
			message.setExpandPar(source.readString());
			message.setUnReadCount(source.readInt());
			message.setModule(source.readInt());
			message.setSendSucc(source.readInt()==1?true:false);
			return message;
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};

	@Override
	public String toString() {
		// Prints the raw fields, so a null shows as "null" rather than the "" the getters return.
		return "Message [sessionId=" + sessionId + ", otherSideId="
				+ otherSideId + ", otherSideName=" + otherSideName
				+ ", otherSideHeadpic=" + otherSideHeadpic + ", messageType="
				+ messageType + ", contentType=" + contentType + ", content="
				+ content + ", mark=" + mark + ", isGroup=" + isGroup
				+ ", groupMemberName=" + groupMemberName
				+ ", groupMemberHeadpic=" + groupMemberHeadpic + ", time="
				+ time + ", groupMemberId=" + groupMemberId + ", isRead="
				+ isRead + ", isSend=" + isSend + ", recordUserId="
				+ recordUserId + ", expandPar=" + expandPar + ", unReadCount="
				+ unReadCount + ", module=" + module + ", sendSucc=" + sendSucc
				+ "]";
	}
}
