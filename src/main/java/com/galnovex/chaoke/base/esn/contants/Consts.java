/*
 * Groups string and int constants into nested static classes, one for each screen or feature,
 * mostly intent extra keys and mode codes. UserInfo.EXTRA_MEMBER_ID is the only value that depends
 * on another class: it is picked from a flag in ESNUrlConstants when UserInfo is initialized. A
 * few fields are not final. Several classes repeat keys from Constants, or from one another, with
 * the same strings.
 */
package com.galnovex.chaoke.base.esn.contants;

/**
 * Consts.java 此类为所用接口的字符常量
 */

public class Consts {
	public static class Gesture {

		/**
		 * Unlike the codes below it, this key is not final, so any code can reassign it.
		 */
		public static String GESTURE_TYPE = "gesture_type";

		/**
		 * Gesture modes numbered 0 to 2.
		 */
		public static final int SETTING = 0;
		public static final int MODIFY = 1;
		public static final int VERIFY = 2;
	}

	public static class BindPhone {

		public static final String ACTION_USER_INFO = "user_info";

		public static final String ACTION_PAY_BIND = "pay_bind";

		public static final String ACTION_CALL = "dudu";

		public static final String ACTION = "action"; // 跳转进入当前界面的action

		public static final String PHONE_NUMBER = "phone_number";

		public static final String IS_PHONE_BIND = "is_phone_bind";

		/**
		 * The only key in this class written in camel case rather than with underscores.
		 */
		public static final String IS_FOR_RESULT = "isForResult";
	}

	public static class Login {
		/**
		 * Keys read from the same intent must match these strings exactly; "data" is shared by
		 * name with no other class here.
		 */
		public static final String EXTRA_QT = "qt";
		public static final String EXTRA_SECRET = "secret";

		public static final String EXTRA_DATA = "data";
	}

	/** 选人界面相关参数 */
	public static class ContactsSelect {
		/**
		 * These three strings are the same as Constants.ACTION_TALK, Constants.EXTRA_FROM_TYPE and
		 * Constants.EXTRA_MODEL.
		 */
		public static final String ACTION_TALK = "intent.action.talk";
		public static final String EXTRA_FROM_TYPE = "extra_from_type";
		public static final String EXTRA_MODEL = "model";

		/**
		 * 多项选择模式
		 */
		public static final int MODEL_MULTI_SELECT = 1 << 0;
		/**
		 * 手机联系人选择模式
		 */
		public static final int MODEL_PHONE_CONTACT = 1 << 4;

		/**
		 * 组与人之间的选择(组优先)
		 */
		public static final int MODEL_SELECT_CONTACT_OR_GROUP = 1 << 8;
		// 组与人之间的选择
		public static final int MODEL_SELECT_GROUP = 1 << 8; // 单选组的时候使用

		/**
		 * EXTRA_SELECTABLE_CONTACT: 哪些对象可选的主列表中，如果为空，则主列表不可选
		 */
		public static final String EXTRA_SELECTABLE_CONTACT = "selectable_contacts";

		/**
		 * EXTRA_SELECTED_LIST：已选择结果参数
		 */
		public static final String EXTRA_SELECTED_LIST = "extra_selected_list";
		/**
		 * EXTRA_SELECTED_CAN_DEL:是否可以在选中状态中删除选中的条目
		 */
		public static final String EXTRA_SELECTED_CAN_DEL = "extra_selected_del";
		public static final boolean SELECTED_CAN_DEL_DEFAULT = true;

		/**
		 * 添加邮件的返回模式
		 */
		public static final String EXTRA_SELECT_TYPE = "extra_select_type";

		public static final String EXTRA_DISCUSSID = "discussid"; // 多人选择中，如果是discussId>0，则是讨论组中添加成员
		public static final String EXTRA_GROUPID = "groupid"; // 多人选择中，如果是gid>0，则是圈子中选择关注

		/**
		 * Has no counterpart in Constants; the neighbouring navigation and count keys repeat
		 * Constants' strings.
		 */
		public static final String EXTRA_AUTO_FINISH = "extra_auto_finish";
		public static final String EXTRA_NAV_TILTE = "nav_title";
		public static final String EXTRA_NAV_RIGHT_TEXT = "right_text";
		public static final String EXTRA_NAV_BG = "nav_bg";
		public static final String EXTRA_MAX_NUM = "max_num";
		public static final String EXTRA_SELECTED_NUM = "selected_num";

		public static final String EXTRA_SCOPE = "extra_scope"; // 邀请联系人范围

		/**
		 * ALL is 0 even though it is declared second; the four scopes take the values 0 to 3.
		 */
		public static class Scope {
			public static final int COMPANY = 1;
			public static final int ALL = 0;
			public static final int SPACE_CHOOSE = 2;
			public static final int SPACE_ONE = 3;
		}

		/**
		 * TYPE_DEFAULT and TYPE_SELECT_CONTACT are both 0, and TYPE_SELECT_GROUP and
		 * TYPE_ADD_MEMAIL are both 1, so each pair cannot be told apart by value.
		 */
		public static final int TYPE_DEFAULT = 0;
		public static final int TYPE_SELECT_CONTACT = 0;
		public static final int TYPE_SELECT_GROUP = 1;
		public static final int TYPE_SELECT_DISCUSS = 2;
		public static final int TYPE_ADD_MEMAIL = 1;
	}

	public static class FeedOperate {

		/**
		 * The mail modes start at 5 and run to 7.
		 */
		public static final int FEED_MODE_MEMAIL_REPLY = 5; // 代表回复邮件,功能与评论时相同
		public static final int FEED_MODE_MEMAIL_COMMENT = 6; // 代表评论邮件
		public static final int FEED_MODE_MEMAIL_ADDTO = 7; // 代表添加到

		public static final String KEY_SHARE_INFO = "KEY_SHARE_INFO";

		/**
		 * Same string as Constants.KEY_VIEW_MODE.
		 */
		public static final String KEY_VIEW_MODE = "KEY_VIEW_MODE";

		public static final String EXTRA_RID = "rid";

		public static final String EXTRA_RNAME = "rname";

		public static final String EXTRA_TOPIC_TITLE = "extra_topic_title";
		public static final String EXTRA_EMAIL_INFO = "email_info";

		public static final String EXTRA_GROUP_INFO = "group_info";

	}

	public static class LibraryContent {

		// 操作码
		public static final String LIBRARY_POWER_PREVIEW = "1"; // 预览
		public static final String LIBRARY_POWER_DOWNLOAD = "2";// 下载
		public static final String LIBRARY_POWER_UPLOAD = "3"; // 上传
		public static final String LIBRARY_POWER_RENAME = "4"; // 重命名
		public static final String LIBRARY_POWER_DELETE = "5"; // 删除
		public static final String LIBRARY_POWER_COPY = "6"; // 复制
		public static final String LIBRARY_POWER_MOVE = "7"; // 剪切
		public static final String LIBRARY_POWER_AUTHORIZE = "8"; // 授权
		public static final String LIBRARY_POWER_CREATE_DIR = "9"; // 新建目录
		/**
		 * Operation codes are strings, not ints, and must be compared with equals. No constant is
		 * defined for "10".
		 */
		public static final String LIBRARY_POWER_PREVIEW_DIR = "11"; // 预览目录

		/**
		 * Each list is comma separated and starts with a number ("1" for PPT, "0" for DOC)
		 * followed by file extensions. Splitting PPT on commas gives 8 items, and DOC gives 6.
		 */
		public static final String PPT = "1,pot,potx,ppt,pptx,dpt,pps,ppsx";
		public static final String DOC = "0,doc,docx,wps,dps,wpt";

		/**
		 * The values are 1, 2 and 4; 3 is not used.
		 */
		public static final int TYPEYOUXIN = 1;
		public static final int TYPEWEB = 2;
		public static final int TYPEYOUXIN_OLD = 4;

		public static final String FIDS = "fids";

		public static final int TYPE_LIBRARY = 0;
		public static final int TYPE_SELECT = 1;
		public static final int TYPE_STORE = 2;
		public static final int TYPE_PROJECT = 3;
		/**
		 * Shares the value 3 with TYPE_PROJECT. No type uses 4, and numbering picks up again at 5.
		 */
		public static final int TYPE_BATCH_OPERATION = 3;
		public static final int TYPE_DOWNLOAD_URL_PREVIEW = 5;

		public static final int TYPE_ANNOUNCE = 6; // 公告

		public static final int TYPE_NEW_NC = 7; // 新版NC

		public static final int TYPE_TASK = 8; // 任务

		public static final String MODEL = "model";

		public static final String FROM_TYPE = "from_type";

		public static final String FILE_TYPE = "file_type";

		public static final String PLUG_TYPE = "plug_type";

		public static final int FILE_TYPE_ALL = 0; // 不限制
		public static final int FILE_TYPE_PICTURE = 1; // 图片
		public static final int FILE_TYPE_WORD = 2; // 文档
		public static final int FILE_TYPE_VIDEO = 3; // 视频

		/**
		 * The DOC_TYPE_* and TYPE_SHOW_LIST fields are not final, so they can be reassigned at
		 * runtime. Their starting values give company 1, group 2, mine 3 and project 4.
		 */
		public static int DOC_TYPE_MINE = 3;

		public static int DOC_TYPE_GROUP = 2;

		public static int DOC_TYPE_COMPANY = 1;

		public static int DOC_TYPE_PROJECT = 4;

		public static int TYPE_SHOW_LIST = 0;

		/**
		 * Apart from the default 0, odd sort codes ascend and even ones descend, for names (1, 2)
		 * and for time (3, 4).
		 */
		public static final int SORT_TYPE_DEFAULT = 0;

		/**
		 * 名字升序
		 */
		public static final int SORT_TYPE_NAME_ASC = 1;
		/**
		 * 名字降序
		 */
		public static final int SORT_TYPE_NAME_DES = 2;

		/**
		 * 时间升序
		 */
		public static final int SORT_TYPE_TIME_ASC = 3;
		/**
		 * 时间降序
		 */
		public static final int SORT_TYPE_TIME_DES = 4;
	}

	public static class WebBrowser {
		/**
		 * EXTRA_MODEL is "model", as in Constants, ContactsSelect and Memail.
		 */
		public static final String EXTRA_URL = "url";
		public static final String EXTRA_MODEL = "model";

		public static final String EXTRA_HEADLINE_INFO = "headline_info";
		public static final String EXTRA_HEADLINE_CLASS_ID = "headline_class_id";

		/**
		 * Same "nav_title" string as the EXTRA_NAV_TILTE keys in Constants and ContactsSelect, so
		 * the differently spelled names refer to one extra.
		 */
		public static final String EXTRA_NAV_TITLE = "nav_title";
		/**
		 * The value is the camel-case "supportHorizontal", unlike the lower-case keys around it.
		 */
		public static final String EXTRA_NAV_SUPPORTHORIZONTAL = "supportHorizontal";

		/**
		 * Same "nav_bg" string as Constants.EXTRA_NAV_BG and ContactsSelect.EXTRA_NAV_BG.
		 */
		public static final String EXTRA_NAV_BG = "nav_bg";
		public static final String EXTRA_NAV_LEFT_MODE = "nav_left_mode";
		public static final String EXTRA_NAV_RIGHT_MODE = "nav_right_mode";

		public static final String EXTRA_NAV_HIDDEN_RIGHT = "extra_nav_hidden_right";
		public static final String EXTRA_NAV_HIDDEN_MENU = "extra_nav_hidden_menu";

		public static final String EXTRA_NAV_RIGHT_CLICK_IM_SHARE = "extra_nav_right_click_im_share";

		public static final String SHARE_BUSINESS_ENTITY = "SHARE_BUSINESS_ENTITY";

	}

	public static class Chat {

		public static final String TYPE_CHAT = "chat";
		public static final String TYPE_GROUPCHAT = "groupchat";

		/**
		 * Both keys have the same strings as the matching fields in Im.
		 */
		public static final String EXTRA_CHAT_GROUP_TYPE = "EXTRA_CHAT_GROUP_TYPE";
		public static final String EXTRA_CHAT_GROUP_ID = "EXTRA_CHAT_GROUP_ID";

	}

	public static class Im {

		// 群id
		public static final String CHAT_GROUP_INFO = "CHAT_GROUP_INFO";

		/**
		 * Each IM key's value is the same as its field name.
		 */
		public static final String CHAT_GROUP_SCAN_RESULT = "CHAT_GROUP_SCAN_RESULT";

		public static final String CHAT_GROUP_ERROR_RESULT = "CHAT_GROUP_ERROR_RESULT";

		public static final String ERROR_MSG = "ERROR_MSG";

		public static final String QRCODE_INFO = "QRCODE_INFO"; // 传递code和id

		public static final String SHOW_MARK = "SHOW_MARK"; // 显示特殊前缀,用于机器人进群或更换头像等

		/**
		 * EXTRA_CHAT_GROUP_TYPE: 固定参数传给聊天界面使用
		 */
		public static final String EXTRA_CHAT_GROUP_TYPE = "EXTRA_CHAT_GROUP_TYPE";
		/**
		 * EXTRA_CHAT_GROUP_ID:同上
		 */
		public static final String EXTRA_CHAT_GROUP_ID = "EXTRA_CHAT_GROUP_ID";

	}

	public static class Memail {

		/**
		 * EXTRA_MODEL:进入模式，聊天模式和普通模式
		 */
		public static final String EXTRA_MODEL = "model";

		/**
		 * EXTRA_RECEIVER_INFO:发送对象的信息 只有发送个人邮件的时候使用
		 */
		public static final String EXTRA_RECEIVER_INFO = "receiver";

		/**
		 * EXTRA_RECEIVER_LIST: 接受者数组 传递英文名字，用逗号分隔
		 */

		public static final String EXTRA_RECEIVER_LIST = "receiver_list";
		/**
		 * EXTRA_OPEN_DRAFT:是否支持草稿箱功能
		 */
		public static final String EXTRA_OPEN_DRAFT = "open_draft";

		/**
		 * Unlike the other Memail keys, this one has no explaining comment, though like them it is
		 * a plain lower-case string.
		 */
		public static final String MEMAIL_DATA = "memail_data";

	}

	public static class UserInfo {

		/**
		 * Resolves to "userId" when ESNUrlConstants.ISYINGXIAO is true and to "member_id"
		 * otherwise; the latter equals Constants.EXTRA_MEMBER_ID.
		 */
		public static final String EXTRA_MEMBER_ID = ESNUrlConstants.ISYINGXIAO ? "userId" : "member_id";
	}

	public static class Talk {

		public static final String EXTRA_MEMBERS = "members";

		public static final String EXTRA_TALK_CALLER_PHONE = "caller_phone";

		public static final String EXTRA_START_TIME = "start_time";

		/**
		 * 进入模式取值
		 */

		public static final int MODEL_CALL = 1;
		/**
		 * Together with MODEL_CALL, the talk entry modes are numbered 1 to 3.
		 */
		public static final int MODEL_RECALL = 2;

		public static final int MODEL_REVERT = 3;

		public static final String EXTRA_TALK_ID = "talk_id";

		public static final String EXTRA_TALK_SESSION_ID = "session_id";

		/**
		 * The key "created_time" differs from EXTRA_START_TIME's "start_time", so the two values
		 * are stored separately.
		 */
		public static final String EXTRA_START_CREATED_TIME = "created_time";

	}
}
