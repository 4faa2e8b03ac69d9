/*
 * Gathers the fixed settings the networking code shares: server base addresses, relative endpoint
 * paths, request and response key strings, result and error codes, the charset name and two
 * timeouts. The address fields are read from JVM system properties once, when the class is first
 * initialised, and fall back to built-in defaults. The endpoint paths have no host and begin with
 * a slash, so they only work once joined onto a base address. The class has no methods and no
 * mutable state: it is a table of public constants.
 */
package com.calmetix.net;

public class HttpConfig {

    /**
     * The value is resolved by System.getProperty during class initialisation, so any override
     * must be set before anything first touches HttpConfig, and later changes to the property are
     * not seen. The default has no trailing slash, so appending a path such as ACTION_LOGIN gives
     * exactly one slash at the join.
     */
    public static final String BASE_URL = System.getProperty("calmetix.base_url", "http://203.0.113.20/w");

    // prefix put before the /defer_files/ paths the server returns (entities, uploads)
    public static final String FILE_URL = System.getProperty("calmetix.file_url", "http://203.0.113.10/w");

    // prefix put before (or stripped from) file paths in messages, the blog header and community photos
    public static final String MSG_FILE_URL = System.getProperty("calmetix.msg_file_url", "http://203.0.113.1/w");

    // a video URL starting with this is on our server (downloaded rather than streamed)
    public static final String VIDEO_URL = System.getProperty("calmetix.video_url", "http://203.0.113.73/w");

    /**
     * Unlike the other base addresses, this default ends with a slash. A path appended to it
     * should therefore not begin with one, or the result holds a double slash.
     */
    public static final String SIP_BASE_URL = System.getProperty("calmetix.sip_base_url", "http://203.0.113.10/");
    
    /**
     * Holds a host and a colon-separated port with no scheme, so it is not a URL and cannot be
     * joined with the slash-prefixed paths below. Like the other property-backed fields, it is
     * fixed once the class is loaded.
     */
    public static final String SIP_HOST = System.getProperty("calmetix.sip_host", "203.0.113.10:5060");
    
    /**
     * A path fragment with no host, slash on both ends, so it must be joined onto a base such as
     * FILE_URL. Being a literal, it is a compile-time constant that javac inlines into the classes
     * using it, so editing it means recompiling those classes as well.
     */
    public static final String DEFER_FILE_URL = "/defer_files/";

    // -------管理员、用户----------------------------------------------------------------
    // 登陆
    public static final String ACTION_LOGIN = "/login/login.php";

    /**
     * Unlike the other ACTION_ values, this is a complete URL with scheme and host, taken from its
     * own system property, so it is used as it stands and not appended to BASE_URL.
     */
    public static final String ACTION_REGISTER_CALL = System.getProperty("calmetix.register_call_url", "http://203.0.113.10/additionAgent.php");

    // 手机、邮箱是否已注册
    public static final String ACTION_REGISTER_CHECK = "/register/register_check.php";

    // 检查手机
    public static final String ACTION_CHECK_PHONE = "/register/check_phone.php";

    // 上传头像
    public static final String ACTION_UPLOAD_HEADPIC = "/register/upload_head.php";

    // 上传佣户资料
    public static final String ACTION_UPLOAD_USERINFO = "/register/user_info.php";

    // 设置密码
    public static final String ACTION_SET_PASSWORD = "/register/set_password.php";

    // 修改资料
    public static final String ACTION_CHANGE_INFO = "/user/change_info.php";

    // 修改匿名资料
    public static final String ACTION_CHANGE_ANONYMITY_INFO = "/user/change_dual_info.php";

    // 忘记密码
    public static final String ACTION_FORGET_PASSWORD = "/login/forget_pwd.php";

    // 佣户资料
    public static final String ACTION_USER_INFO = "/user/info.php";

    // 设置匿名头像
    public static final String ACTION_ANONYMITY_HEADPIC = "/user/set_dual_head.php";

    // 匿名资料
    public static final String ACTION_NEARBY_FRIEND_INFO = "/user/dual_info.php";

    // 佣户朋友
    public static final String ACTION_USER_FRIENDS = "/user/friends.php";

    // 设置位置公开
    public static final String ACTION_SET_LOCATION = "/user/set_location.php";

    /**
     * A relative path under /user/. It is a literal compile-time constant, so any change needs the
     * classes that read it rebuilt.
     */
    public static final String ACTION_USING = "/user/using.php";

    // 注销账户
    public static final String ACTION_REMOVE_ACCOUNT = "/register/remove_account.php";

    // 国家列表
    public static final String ACTION_COUNTRY_LIST = "/user/country_list.php";

    // 省/直辖市列表
    public static final String ACTION_PROVINCE_LIST = "/user/province_list.php";

    // 城市列表
    public static final String ACTION_CITY_LIST = "/user/city_list.php";

    // 新增匿名照片
    public static final String ACTION_UPLOAD_ANONYMITY_PHOTO = "/user/upload_dual_photo.php";

    // 删除匿名照片
    public static final String ACTION_DELETE_ANONYMITY_PHOTO = "/user/del_dual_photo.php";

    // 新增照片
    public static final String ACTION_UPLOAD_PHOTO = "/user/upload_photo.php";

    // 删除照片
    public static final String ACTION_DELETE_PHOTO = "/user/delete_photo.php";

    // 清空位置记录
    public static final String ACTION_CLEAR_LOCATION = "/friend/clear_location.php";

    // 随机佣户
    public static final String ACTION_RANDOM_FRIEND = "/friend/strangers.php";

    // 搜寻佣户
    public static final String ACTION_SEARCH_FRIEND = "/friend/search.php";

    // 匹配佣户
    public static final String ACTION_MATCH_FRIEND = "/friend/match.php";

    // 收藏佣户
    public static final String ACTION_LIKE = "/friend/like.php";

    // 附近佣户
    public static final String ACTION_NEARBY_PEOPLES = "/friend/nearby_peoples.php";

    // 删除位置资料
    public static final String ACTION_DELETE_LOCATION_INFO = "/community/del_location.php";

    // 邀请加入群
    public static final String ACTION_INVITE_MEMBERS = "/group/invite_members.php";

    // 取消邀信
    public static final String ACTION_INVITE_CANCLE = "/group/invite_cancle.php";

    // 未读消息
    public static final String ACTION_MESSAGE_LIST = "/message/unread_msg.php";

    // 清空所有未读消息
    public static final String ACTION_CLEAR_ALL_MSG = "/message/clear_msg.php";

    // 清空与好友的聊天记录
    public static final String ACTION_CLEAR_WITH_FRIEND = "/message/clear_with_friend.php";

    // 删除通知消息
    public static final String ACTION_DELETE_MSG_FOR_MARK = "/message/delete_msg.php";

    // 好友列表
    public static final String ACTION_FRIEND_LIST = "/friend/friend_list.php";

    // 加入群
    public static final String ACTION_JOIN_GROUP = "/group/join.php";

    // 延时文件
    public static final String ACTION_DEFER_GMSG_FILE = "/group/defer_gmsg_file.php";

    // 延时文件
    public static final String ACTION_DEFER_MSG = "/message/defer_msg.php";

    // 离开群
    public static final String ACTION_EXIT_GROUP = "/group/exit_group.php";

    // 解散群
    public static final String ACTION_DROP_GROUP = "/group/drop_group.php";

    // 建立群
    public static final String ACTION_CREATE_GROUP = "/group/create_group.php";

    // 群组列表
    public static final String ACTION_GROUP_LIST = "/group/group_list.php";

    // 群成员列表
    public static final String ACTION_GROUP_MEMBER_LIST = "/group/group_member.php";

    // 编辑群资料
    public static final String ACTION_GROUP_EDIT = "/group/edit_group.php";

    // 设置群成员状态
    public static final String ACTION_SET_GROUP_MEMBER_STATUS = "/group/member_gag.php";

    /**
     * A relative path under /friend/ with a leading slash and no host, meant to be joined onto a
     * base address.
     */
    public static final String ACTION_INFER_FRIEND = "/friend/infer_friend.php";

    // 加好友
    public static final String ACTION_ADD_FRIEND = "/friend/add_friend.php";

    // 修改密码
    public static final String ACTION_UPDATE_PWD = "/login/update_pwd.php";

    // 删除联系人
    public static final String ACTION_DELETE_FRIEND = "/friend/delete_friend.php";

    // 删除邀信
    public static final String ACTION_DELETE_INVITE = "/friend/delete_invite.php";

    // 最新版本信息
    public static final String ACTION_CHECK_VERSION = "/version/check_version.php";

    // 发起新的附近群
    public static final String ACTION_CREATE_NEARBY_GROUP = "/community/cmt_create.php";

    // 附近群列表
    public static final String ACTION_NEARBY_GROUP_LIST = "/community/cmt_list.php";

    // 加入附近群
    public static final String ACTION_ADD_NEARBY_GROUP_MEMBER = "/community/cmt_add_member.php";

    // 退出群
    public static final String ACTION_EXIT_NEARBY_GROUP = "/community/cmt_exit.php";

    // 解散群
    public static final String ACTION_DROP_NEARBY_GROUP = "/community/cmt_drop.php";

    // 附近群基本信息
    public static final String ACTION_NEARBY_GROUP_RECORD = "/community/cmt_info.php";

    // 周边群
    public static final String ACTION_AROUND_NEARBY_GROUP = "/community/cmt_near.php";

    // 附近群找朋友邀请列表
    public static final String ACTION_NEARBY_GROUP_REQUEST_FRIEND_LIST = "/community/cmt_invite_friends.php";

    // 取消附近群邀请
    public static final String ACTION_CMT_INVITE_CANCLE = "/community/cmt_cancel_invite.php";

    // 修改群信息
    public static final String ACTION_MODIFY_GROUP_RECORD = "/community/cmt_update.php";

    // 搜寻附近群
    public static final String ACTION_SEARCH_NEARBY_GROUP = "/community/cmt_search.php";

    // 上传社区照片
    public static final String ACTION_UPLOAD_COMMUNITY_PHOTO = "/community/cmt_upload_photo.php";

    // 删除社区照片
    public static final String ACTION_DELETE_COMMUNITY_PHOTO = "/community/cmt_delete_photo.php";

    // 设置社区头像
    public static final String ACTION_SET_COMMUNITY_HEAD = "/community/cmt_set_head.php";

    // 加入社区并增加地点
    public static final String ACTION_ADD_NEARBY_LOCALE = "/community/add_location.php";

    // 地址列表
    public static final String ACTION_NEARBY_LOCALE_LIST = "/community/location_list.php";

    // 设置成员状态
    public static final String ACTION_SET_MEMBER_STATUS = "/community/set_member_status.php";

    // 建立新贴
    public static final String ACTION_ISSUE_BLOG = "/dev/dev_create.php";

    // 分享列表
    public static final String ACTION_BLOG_LIST = "/dev/dev_list.php";

    // 回复列表
    public static final String ACTION_REPLY_LIST = "/dev/dev_reply_list.php";
    
    // 分享详细
    public static final String ACTION_BLOG_DETAIL = "/dev/dev_info.php";

    // 点赞或嘘
    public static final String ACTION_DIAN_ZAN_OR_XU = "/dev/dev_review.php";

    // 回复贴中贴
    public static final String ACTION_REPLY_BLOG = "/dev/dev_reply.php";

    /**
     * Targets dev_com_reply.php, separate from ACTION_REPLY_BLOG, which goes to dev_reply.php, so
     * the two are different endpoints and must not be swapped.
     */
    public static final String ACTION_BLOG_COMMENT_REPLY = "/dev/dev_com_reply.php";

    /**
     * A relative path under /dev/ that points at dev_operate.php.
     */
    public static final String ACTION_BLOG_OPERATE = "/dev/dev_operate.php";

    // 贴文赞列表
    public static final String ACTION_BLOG_ZAN_XU = "/dev/dev_review_list.php";

    // 上传贴文附件
    public static final String ACTION_UPLOAD_BLOG_FILE = "/dev/dev_upload_appendix.php";

    // 设置描述
    public static final String ACTION_SET_BLOG_HEADER = "/dev/dev_set_desc.php";

    // 编辑贴文
    public static final String ACTION_BLOG_EDIT = "/dev/dev_edit.php";

    // 删除贴文
    public static final String ACTION_DELETE_BLOG = "/dev/dev_drop.php";

    // 检查新贴文
    public static final String ACTION_CHECK_NEW_BLOG = "/dev/dev_has_new.php";

    // 屏蔽名单
    public static final String ACTION_SHIELD_LIST = "/dev/dev_shield_list.php";

    /**
     * The KEY_ block starts here. Each value is the exact key string exchanged with the server,
     * and the Java name does not always match it, so go by the string. Renaming a constant is
     * harmless, but editing its string changes the key that is sent or read.
     */
    public static final String KEY_STATUS = "status";

    public static final String KEY_MESSAGE = "message";

    /**
     * Holds "userid" with no underscore. The separate KEY_LOGIN_USERID holds "login_userid", so
     * the two refer to different keys.
     */
    public static final String KEY_USERID = "userid";

    public static final String KEY_MODULE = "module";

    public static final String KEY_ENABLE = "enable";

    public static final String KEY_EMAIL = "email";

    public static final String KEY_PHONE = "phone";

    public static final String KEY_PASSWORD = "password";

    public static final String KEY_OLD_PWD = "old_pwd";

    public static final String KEY_NEW_PWD = "new_pwd";

    public static final String KEY_VER_CODE = "ver_code";

    public static final String KEY_NICKNAME = "nickname";

    /**
     * A different key from KEY_PHOTO ("photo") and from the anonymous and group head-picture keys
     * further down.
     */
    public static final String KEY_HEADPIC = "headpic";

    public static final String KEY_PHOTO = "photo";

    public static final String KEY_GENDER = "gender";

    public static final String KEY_AGE = "age";

    public static final String KEY_ADDRESS = "address";

    public static final String KEY_GROUP_ID = "group_id";

    /**
     * One of three separate type keys: "message_type" here, "content_type" in KEY_CONTENT_TYPE and
     * plain "type" in KEY_TYPE.
     */
    public static final String KEY_MESSAGE_TYPE = "message_type";

    public static final String KEY_CONTENT = "content";

    public static final String KEY_HOMELAND = "homeland";

    public static final String KEY_MARK = "mark";

    /**
     * Holds "friendid" with no underscore. KEY_FRIEND_ID further down holds "friend_id", so these
     * are two distinct keys and are not interchangeable.
     */
    public static final String KEY_FRIENDID = "friendid";

    public static final String KEY_BY_USER = "by_user";

    public static final String KEY_INTRODUCTION = "introduction";

    public static final String KEY_SIGNATURE = "signature";

    public static final String KEY_BIRTHDAY = "birthday";

    public static final String KEY_COUNTRY_ID = "country_id";

    public static final String KEY_PROVINCE_ID = "province_id";

    /**
     * Holds "friend_id" with an underscore. See KEY_FRIENDID for the form without one.
     */
    public static final String KEY_FRIEND_ID = "friend_id";

    public static final String KEY_FRIEND_NICKNAME = "friend_nickname";

    public static final String KEY_FRIEND_HEADPIC = "friend_headpic";

    public static final String KEY_SEND_ID = "send_id";

    public static final String KEY_SEND_NAME = "send_name";

    public static final String KEY_SEND_HEADPIC = "send_headpic";

    public static final String KEY_ENGAGEMENT = "engagement";

    public static final String KEY_EXPAND_PAR = "expand_par";

    public static final String KEY_PROFESSION = "profession";

    public static final String KEY_COMPANY = "company";

    public static final String KEY_SCHOOL = "school";

    public static final String KEY_INHABIT = "inhabit";

    /**
     * A single key for a combined position, alongside the separate KEY_LATITUDE and KEY_LONGITUDE
     * keys.
     */
    public static final String KEY_COORDINATE = "coordinate";

    public static final String KEY_EMOTION = "emotion";

    public static final String KEY_BEAU = "beau";

    public static final String KEY_INTRO = "intro";

    public static final String KEY_LIKE = "like";

    public static final String KEY_CONSTELLATION = "constellation";

    /**
     * The constant name differs from its value: the key string is "key_words".
     */
    public static final String KEY_WORLDS = "key_words";

    public static final String KEY_MAX_AGE = "max_age";

    public static final String KEY_MIN_AGE = "min_age";

    public static final String KEY_GROUP_NAME = "group_name";

    public static final String KEY_GROUP_HEADPIC = "group_headpic";

    public static final String KEY_DESCRIPTION = "description";

    /**
     * The member keys add "member" to the group keys: "group_member_id" against "group_id" in
     * KEY_GROUP_ID.
     */
    public static final String KEY_GROUP_MEMBER_ID = "group_member_id";

    public static final String KEY_GROUP_MEMBER_NAME = "group_member_name";

    public static final String KEY_GROUP_MEMBER_HEADPIC = "group_member_headpic";

    public static final String KEY_PHONE_NUMBERS = "phone_numbers";

    public static final String KEY_CMT_ID = "cmt_id";

    /**
     * Paired with KEY_LONGITUDE, the next key, for a position sent as two separate values.
     */
    public static final String KEY_LATITUDE = "latitude";

    public static final String KEY_LONGITUDE = "longitude";

    public static final String KEY_NAME = "name";

    public static final String KEY_BASIS = "basis";

    public static final String KEY_OPERATE = "operate";

    public static final String KEY_OPERATE_TYPE = "operate_type";

    public static final String KEY_OPERATE_CODE = "operate_code";

    public static final String KEY_CONTENT_TYPE = "content_type";

    public static final String KEY_MSG_FILE = "msg_file";

    /**
     * A separate key from KEY_USERID, holding "login_userid".
     */
    public static final String KEY_LOGIN_USERID = "login_userid";

    public static final String KEY_IS_GROUP = "is_group";

    public static final String KEY_ENG_DESCRIPTION = "eng_description";

    public static final String KEY_APPERTAIN = "appertain";

    /**
     * Paired with KEY_END_TIME, the next key.
     */
    public static final String KEY_START_TIME = "start_time";

    public static final String KEY_END_TIME = "end_time";

    public static final String KEY_COUNTRY_CODE = "country_code";

    /**
     * The key string is used exactly as written, and the server-side key must match it character
     * for character.
     */
    public static final String KEY_RAIDUS = "raidus";

    public static final String KEY_LOC_ID = "loc_id";

    public static final String KEY_DEV_ID = "dev_id";

    public static final String KEY_APPENDIX = "appendix";

    public static final String KEY_FILE_URL = "file_url";

    /**
     * The key string is used exactly as written, "extention".
     */
    public static final String KEY_EXTENTION = "extention";

    public static final String KEY_CLASSIFY = "classify";

    public static final String KEY_SELECT_TYPE = "select_type";

    public static final String KEY_EXPAND = "expand";

    /**
     * The bare "type" key, distinct from the prefixed message_type, content_type, operate_type and
     * select_type keys.
     */
    public static final String KEY_TYPE = "type";

    public static final String KEY_OPERATE_ID = "operate_id";

    public static final String KEY_COM_ID = "com_id";

    /**
     * The constant name is shorter than its value: the key string is "key_str".
     */
    public static final String KEY_STR = "key_str";

    /**
     * Holds "last_id", a different key from the other id keys such as dev_id, loc_id and
     * operate_id.
     */
    public static final String KEY_LAST_ID = "last_id";
    
    public static final String KEY_SHOW_TYPE = "show_type";
    
    /**
     * The key string is "thum", used as written.
     */
    public static final String KEY_THUM = "thum";
    
    // 成功
    public static final int RESULT_CODE_SUCCESS = 0;

    // 失败
    public static final int RESULT_CODE_FAIL = 1;

    // 邮箱，手机已注册
    public static final int ERROR_CODE_ISEXIST_EMAIL = 1001;

    /**
     * Shares the comment on the line above with the email code: 1001 is for an email and 1002 for
     * a phone. The error codes fill 1000 to 1008, with ERROR_CODE_SYSTEM_ERROR at 1000 declared
     * last. They stay apart from RESULT_CODE_SUCCESS 0 and RESULT_CODE_FAIL 1, so no error value
     * clashes with either result code.
     */
    public static final int ERROR_CODE_ISEXIST_PHONE = 1002;

    // 无此佣户
    public static final int ERROR_CODE_NOT_ACCOUNT = 1003;

    // 密码错误
    public static final int ERROR_CODE_PASSWORD_ERROR = 1004;

    // 未绑定
    public static final int ERROR_CODE_NOTBIND = 1005;

    // 发邮件失败
    public static final int ERROR_CODE_SEND_MAIL_FAIL = 1006;

    // 旧密码错
    public static final int ERROR_CODE_OLD_PWD = 1007;
    
    //更新密码失败
    public static final int ERROR_CODE_UPDATE_PWD_FAIL = 1008;

    // 系统错误
    public static final int ERROR_CODE_SYSTEM_ERROR = 1000;

    /**
     * A charset name, not a Charset object, for APIs that take a name, such as
     * String.getBytes(String). Java charset names are not case-sensitive, so the lowercase form
     * resolves to UTF-8.
     */
    public static final String CHAR_SET = "utf-8";

    /**
     * If passed to URLConnection.setReadTimeout, which takes milliseconds, 30000 means 30 seconds.
     * Zero there would mean no limit at all.
     */
    public static final int READ_TIMEOUT = 30000;

    /**
     * Also 30000, and a separate limit from READ_TIMEOUT, so at these values a request may wait up
     * to 30 seconds to connect and then up to 30 seconds per read.
     */
    public static final int CONNECT_TIMEOUT = 30000;
}
