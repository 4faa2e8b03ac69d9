/*
 * Shared constant values for the app: storage directory names, result codes, matcher patterns,
 * message module, type and content codes, broadcast action strings, Handler message codes, network
 * and friend states, and content provider URIs. The class holds no state or logic, so code
 * elsewhere compares its own values against these fields. Several int groups reuse the same small
 * numbers: result codes, module codes, content types and friend types all start at 0 or 1. An int
 * on its own therefore doesn't say which group it came from, and it has to be read together with
 * the field it was taken from.
 */
package com.calmetix.common;

import android.net.Uri;

public class Constants {
	public static final String VER_CODE = "CN_1";

	/**
	 * Lowercase charset name; Java charset lookup ignores case, so it resolves the same as
	 * "UTF-8".
	 */
	public static final String CHARSET = "utf-8";
	/**
	 * The root has a slash at both ends while the subdirectories only end in one, so joining them
	 * needs no extra separator: DIR_ROOT + DIR_IMAGE gives "/iMe/ime_images/".
	 */
	public static final String DIR_ROOT = "/iMe/";
	public static final String DIR_IMAGE = "ime_images/";
	public static final String DIR_VIDEO = "ime_videos/";
	public static final String DIR_TMP = "tmp_img/";
	/**
	 * Plain 0/1 result codes; they share values with the module and friend-type codes below.
	 */
	public static final int RESULT_CODE_SUCCESS = 0;
	public static final int RESULT_CODE_FAIL = 1;

	// for Matchers
	public static final String MATCH_EMAIL = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
	/**
	 * Two alternatives with no grouping. The first takes a or f, then the digit 0, then exactly
	 * two digits, as in "a012" or "f099". The second takes "f10" followed by 0 to 7, so "f100"
	 * through "f107". "f108" fails both: its second character is 1, not 0, and 8 is outside 0-7.
	 * With Matcher.matches the whole input must fit one alternative, while find would also accept
	 * such a code inside longer text.
	 */
	public static final String MATCH_FACE = "[af]0[0-9]{2}|f10[0-7]";


	// 消息模块标识
	public static final int MESSAGE_FOR_DEFAULT = 0;
	/**
	 * Module codes run from 0 to 5. They overlap the content-type codes 1 to 8, so a module value
	 * and a content type can hold the same number.
	 */
	public static final int MESSAGE_FOR_NEARBY = 1;
	public static final int MESSAGE_FOR_GROUP = 2;
	public static final int MESSAGE_FOR_NEARBY_GROUP = 3;
	public static final int MESSAGE_FOR_BLOG = 4;
	public static final int MESSAGE_FOR_CALL = 5;

	// 消息类型标识
	public final static int MESSAGE_TYPE_DEFAULT_CHAT = 1000;// 默认的聊天消息
	/**
	 * Type codes run without gaps from 1000 to 1021. Each request sits next to its receipt, for
	 * example 1002 and 1003, or 1005 and 1006.
	 */
	public final static int MESSAGE_TYPE_GROUP_CHAT = 1001;// 群聊天消息
	public final static int MESSAGE_TYPE_FIREND_REQUEST = 1002;// 好友申请消息
	public final static int MESSAGE_TYPE_FIREND_REQUEST_RECEIPT = 1003;// 好友申请回执
	public final static int MESSAGE_TYPE_CHAT_RECEIPT = 1004;// 聊天回执
	public final static int MESSAGE_TYPE_GROUP_REQUEST = 1005;// 群申请消息
	public final static int MESSAGE_TYPE_GROUP_REQUEST_RECEIPT = 1006;// 群申请消息回执
	public final static int MESSAGE_TYPE_MAGIC_CHAT = 1007;// 魔法私信
	public final static int MESSAGE_TYPE_CHAT_CANCEL = 1008;// 取消聊天消息
	public final static int MESSAGE_TYPE_CHAT_MODIFY = 1009;// 修改聊天消息
	public final static int MESSAGE_TYPE_TRUN_TO_MSG = 1010;// 私聊
	public final static int MESSAGE_TYPE_GROUP_KICK_OUT = 1011;// 自己被踢出群
	public final static int MESSAGE_TYPE_NEARBY_GROUP_REQUEST = 1012;// 申请加朋友圈
	public final static int MESSAGE_TYPE_NEARBY_GROUP_REQUEST_RECEIPT = 1013;
	public final static int MESSAGE_TYPE_DROP_NEARBY_GROUP = 1014;// 朋友圈已经有人退出
	public final static int MESSAGE_TYPE_APPLY_NEARBY_GROUP = 1015;// 朋友圈邀请信息
	public final static int MESSAGE_TYPE_APPLY_NEARBY_GROUP_RECEIPT = 1016;// 朋友圈邀请回执
	public final static int MESSAGE_TYPE_NEARBY_GROUP_KICK_OUT = 1017;// 好友自己被踢出朋友圈
	public final static int MESSAGE_TYPE_GROUP_PROHIBIT_SPEAK = 1018;// 群禁言消息
	public final static int MESSAGE_TYPE_NEARBY_GROUP_PROHIBIT_SPEAK = 1019;// 朋友圈禁言消息
	public final static int MESSAGE_TYPE_BLOG_REPLY = 1020;// 日记回复
	public final static int MESSAGE_TYPE_DROP_GROUP = 1021;// 我的群里有人退出

	// 消息内容标识
	public static final int MESSAGE_CONTENT_TYPE_DEFAULT = 1;// 默认文字
	/**
	 * Content codes run from 1 to 8, separate from the 1000-range message types above.
	 */
	public static final int MESSAGE_CONTENT_TYPE_IMAGE = 2;// 图片
	public static final int MESSAGE_CONTENT_TYPE_VOICE = 3;// 语音
	public static final int MESSAGE_CONTENT_TYPE_CHARTLET = 4;// 表情
	public static final int MESSAGE_CONTENT_TYPE_LOCAL = 5;// 地理位置
	public static final int MESSAGE_CONTENT_TYPE_AGREE = 6;// 同意
	public static final int MESSAGE_CONTENT_TYPE_REFUSE = 7;// 拒绝
	public static final int MESSAGE_CONTENT_TYPE_VIDEO = 8;// 视频

	// 拒绝，同意标识
	public static final String MESSAGE_REQUEST_AGREE = "y";// 同意
	/**
	 * A request answer is sent as the strings "y" or "n", while the server's answer comes back as
	 * the ints 10000 or 10001 in their own range.
	 */
	public static final String MESSAGE_REQUEST_REFUSE = "n";// 拒绝
	public static final int MESSAGE_RESPONSE_AGREE = 10000;// 服务器返回同意
	public static final int MESSAGE_RESPONSE_REFUSE = 10001;// 服务器返回拒绝

	// Receiver 键
	public static final String RECEIVER_TYPE_XMPP_RECONNECT = "com.calmetix.receiver_xmpp_reconnect";
	/**
	 * Broadcast actions are matched as exact strings. The reconnect and dialog actions leave out
	 * the "receiver_type_" segment the others use, so they must be copied exactly as written.
	 */
	public static final String RECEIVER_TYPE_SHOW_TOAST = "com.calmetix.receiver_type_show_toast";
	public static final String RECEIVER_TYPE_SHOW_MSG = "com.calmetix.receiver_type_show_msg";
	public static final String RECEIVER_TYPE_CHANGE_ACTIONBAR = "com.calmetix.receiver_type_change_actionbar";
	public static final String RECEIVER_TYPE_UNREAD_MSG = "com.calmetix.receiver_type_unread_msg";
	public static final String RECEIVER_TYPE_NEARBY_FRIEND_DIALOG = "com.calmetix.receiver_type_nearby_friend_dialog";
	public static final String RECEIVER_TYPE_DIALOG_SHOW = "com.calmetix.receiver_dialog_show";
	public static final String RECEIVER_TYPE_FRIEND_OPERATE = "com.calmetix.receiver_type_friend_operate";
	public static final String RECEIVER_TYPE_NEW_MESSAGE = "com.calmetix.receiver_type_new_message";

	// Handler 消息标识
	public static final int HANDLER_SEND_MSG_SUCCESS = 100001;
	/**
	 * Handler codes run from 100001 to 100036. Most operations take an adjacent success/failure
	 * pair, but odd or even doesn't tell which is which: 100007 is a success and 100008 a failure,
	 * while 100032 is a success and 100033 a failure. 100029, 100030, 100031 and 100034 stand
	 * alone with no pair.
	 */
	public static final int HANDLER_SEND_MSG_FAIL = 100002;
	public static final int HANDLER_ADD_FRIEND_SUCCESS = 100003;
	public static final int HANDLER_ADD_FRIEND_FAIL = 100004;
	public static final int HANDLER_CREATE_GROUP_SUCC = 100005;
	public static final int HANDLER_CREATE_GROUP_FAIL = 100006;
	public static final int HANDLER_EXIT_GROUP_SUCC = 100007;
	public static final int HANDLER_EXIT_GROUP_FAIL = 100008;
	public static final int HANDLER_JOIN_GROUP_SUCC = 100009;
	public static final int HANDLER_JOIN_GROUP_FAIL = 100010;
	public static final int HANDLER_SHIELD_FRIEND_OPERATE_SUCC = 100011;
	public static final int HANDLER_SHIELD_FRIEND_OPERATE_FAIL = 100012;
	public static final int HANDLER_QUERY_FRIEND_SUCC = 100013;
	public static final int HANDLER_QUERY_FRIEND_FAIL = 100014;
	public static final int HANDLER_TAKEBACK_MSG_SUCC = 100015;
	public static final int HANDLER_TAKEBACK_MSG_FAIL = 100016;
	public static final int HANDLER_MODIFY_MSG_SUCC = 100017;
	public static final int HANDLER_MODIFY_MSG_FAIL = 100018;
	public static final int HANDLER_CREATE_NEARBY_GROUP_SUCC = 100019;
	public static final int HANDLER_CREATE_NEARBY_GROUP_FAIL = 100020;
	public static final int HANDLER_GET_NEARBY_GROUPS_SUCC= 100021;
	public static final int HANDLER_GET_NEARBY_GROUPS_FAIL = 100022;
	public static final int HANDLER_DROP_NEARBY_GROUP_SUCC= 100023;
	public static final int HANDLER_DROP_NEARBY_GROUP_FAIL = 100024;
	public static final int HANDLER_EXIT_NEARBY_GROUP_SUCC= 100025;
	public static final int HANDLER_EXIT_NEARBY_GROUP_FAIL = 100026;
	public static final int HANDLER_JOIN_NEARBY_GROUP_SUCC= 100027;
	public static final int HANDLER_JOIN_NEARBY_GROUP_FAIL = 100028;
	public static final int HANDLER_LOCATION_TIME_OUT = 100029;
	public static final int HANDLER_NO_DATA = 100030;
	public static final int HANDLER_DATA_GET_FAIL = 100031;
	public static final int HANDLER_ISSUE_BLOG_SUCC = 100032;
	public static final int HANDLER_ISSUE_BLOG_FAIL = 100033;
	public static final int HANDLER_CHECK_NEW_BLOG = 100034;
	public static final int HANDLER_DROP_GROUP_SUCC= 100035;
	public static final int HANDLER_DROP_GROUP_FAIL= 100036;
	
	
	
	// 定位范围
	public static final int LOCATION_RAIDUS = 1000;

	// 网络连接状态
	public static final String NETWORK_TYPE_MOBILE = "mobile";
	/**
	 * Network state names are plain strings, with "neterror" standing for no usable connection.
	 */
	public static final String NETWORK_TYPE_WIFI = "wifi";
	public static final String NETWORK_TYPE_ERROR = "neterror";

	// 好友状态
	public static final int FRIEND_TYPE_NETWORK = 0;
	/**
	 * Friend states 0 to 2, in their own small range.
	 */
	public static final int FRIEND_TYPE_CONTACTS = 1;
	public static final int FRIEND_TYPE_ADDING = 2;

	// 本地 dbProvider uri
	public final static Uri FRIEND_LIST_URI = Uri.parse("content://com.calmetix/friend");
	/**
	 * Every URI uses the authority "com.calmetix" and differs only in its path. Uri.parse runs
	 * once, when this class is first initialized.
	 */
	public final static Uri MESSAGE_LIST_URI = Uri.parse("content://com.calmetix/message");
	public final static Uri GROUP_LIST_URI = Uri.parse("content://com.calmetix/groups");
	public final static Uri NEARBY_GROUP_LIST_URI = Uri.parse("content://com.calmetix/nearby_group");
	public final static Uri NEARBY_FRIEND_LIST_URI = Uri.parse("content://com.calmetix/nearby_friend");
	public final static Uri BLOG_LIST_URI = Uri.parse("content://com.calmetix/blog");
}
