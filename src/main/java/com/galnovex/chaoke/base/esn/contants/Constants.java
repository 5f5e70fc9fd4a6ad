/*
 * Collects string and int constants used as a REST path, cache keys, intent actions, intent extra
 * keys and mode codes. There is no logic here. Many of the keys and codes have the same values as
 * fields in Consts, mainly in Consts.ContactsSelect, so the two can be used interchangeably where
 * the values match.
 */
package com.galnovex.chaoke.base.esn.contants;

/**
 * ESNContants ESN所有关于ESN常量都在此类中
 * 
 */

public class Constants {

	/**
	 * 接口地址参数 相关
	 */

	// 获取用户token的接口路径
	public static final String YOUXIN_TOKNE_URL = "rest/im/getUserToken";

	/**
	 * 缓存 相关
	 */
	// 首页Banner图信息
	public static final String ACACHE_KEY_HOMEPAGE_APP_BANNER = "acache_key_homepage_app_banner";
	// 首页Banner图是否为显示
	public static final String ACACHE_KEY_HOMEPAGE_APP_BANNER_STATUS = "acache_key_homepage_app_banner_status";
	// 处理首页应用信息
	public static final String ACACHE_KEY_HOMEPAGE_APP_INFO = "acache_key_homepage_app_info";
	// 首页应用插件主功能
	public static final String ACACHE_KEY_HOMEPAGE_APP_PLUGIN = "acache_key_homepage_app_plugin";
	// 处理应用插件信息
	public static final String ACACHE_KEY_POP_APP_PLUGIN = "acache_key_pop_app_plugin";

	/** 交流广场各界面Action注册 */
	public static final String ACTION_ALL = "intent.action.all";
	/**
	 * Each of these actions shares the "intent.action." prefix. ACTION_TALK has the same value as
	 * Consts.ContactsSelect.ACTION_TALK.
	 */
	public static final String ACTION_DEPT = "intent.action.dept";
	public static final String ACTION_GROUP = "intent.action.group";
	public static final String ACTION_MOBILE = "intent.action.mobile";
	public static final String ACTION_FOLLOW = "intent.action.follow";
	public static final String ACTION_GLOBAL_SEARCH = "intent.action.global_search";
	public static final String ACTION_TALK = "intent.action.talk";
	public static final String ACTION_GROUP_SELECT_CONTACT = "intent.action.group.transfer";
	public static final String ACTION_DISCUSS = "intent.action.discuss";
	public static final String ACTION_SHARE = "intent.action.share";

	public static final String FOR_DUDU = "for_dudu";
	/**
	 * CROSSSPACEID：跨空间标记
	 */
	public static final String KEY_CROSS_SPACE_ID = "crossSpaceId";

	public static final String KEY_SHOW_SPECIAL_FOLLOW = "show_special_follow";

	/**
	 * Same string as Consts.FeedOperate.KEY_VIEW_MODE.
	 */
	public static final String KEY_VIEW_MODE = "KEY_VIEW_MODE";
	public static final String KEY_USERS_INFO = "KEY_USERS_INFO";

	// 模式选择
	/** 所有联系人 */
	public static final int CONTACTS_MODE_BROWSE = 0;
	/** 选人 */
	public static final int CONTACTS_MODE_SELECT = 1;
	/** 选人添加关注 */
	public static final int CONTACTS_MODE_ADD_FOLLOW = 3;

	/**
	 * 一般的intent跳转
	 */
	public static final String EXTRA_MAX_NUM = "max_num";
	/**
	 * These three keys have the same strings as their namesakes in Consts.ContactsSelect.
	 */
	public static final String EXTRA_NAV_TILTE = "nav_title";
	public static final String EXTRA_NAV_RIGHT_TEXT = "right_text";
	public static final String EXTRA_NAV_BG = "nav_bg";
	/**
	 * 跳转接收选择结果的标记
	 */
	public static final String EXTRA_MODEL = "model";
	/**
	 * 单项选择模式
	 */
	public static final int MODEL_SINGLE_SELECT = 1 << 16;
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
	public static final int MODEL_SELECT_CONTACT_OR_GROUP = 1 << 8; // 组与人之间的选择
	/**
	 * Same value, 256, as MODEL_SELECT_CONTACT_OR_GROUP. The other model flags are the separate
	 * bits 1, 16 and 65536. Multi-select plus phone contacts gives 1 | 16 = 17, and each of those
	 * two modes can still be tested with &.
	 */
	public static final int MODEL_SELECT_GROUP = 1 << 8; // 单选组的时候使用

	// 已选择联系人
	/**
	 * EXTRA_SELECTED_LIST：已选择结果参数
	 */
	public static final String EXTRA_SELECTED_LIST = "extra_selected_list";
	/**
	 * Same string as Consts.ContactsSelect.EXTRA_SELECTED_NUM.
	 */
	public static final String EXTRA_SELECTED_NUM = "selected_num";

	/**
	 * EXTRA_SELECTED_CAN_DEL:是否可以在选中状态中删除选中的条目
	 */
	public static final String EXTRA_SELECTED_CAN_DEL = "extra_selected_del";

	// 结果接收
	public static final String EXTRA_RESULT_USER_ID = "result_id";
	/**
	 * Result keys that go together with EXTRA_RESULT_USER_ID; each uses the "result_" prefix.
	 */
	public static final String EXTRA_RESULT_USER_NAME = "result_name";
	public static final String EXTRA_RESULT_USER_TYPE = "result_type";
	public static final String EXTRA_RESULT_USER_AVATAR = "result_avatar";
	// 领导力结果接收
	public static final String EXTRA_RESULT_SELECT_SUBJECTDATA = "result_subjectData";

	/**
	 * 选择结果
	 */
	public static final String EXTRA_SELECT_TYPE = "extra_select_type";
	/**
	 * Its value, 1, equals TYPE_SELECT_GROUP below and Consts.ContactsSelect.TYPE_ADD_MEMAIL.
	 */
	public static final int TYPE_ADD_MEMAIL = 1;

	/**
	 * 添加邮件的返回模式
	 */
	public static final String EXTRA_FROM_TYPE = "extra_from_type";

	/** 选择跳转中的功能 */
	public static final String EXTRA_SELECTABLE_CONTACT = "selectable_contacts";

	public static final String EXTRA_GROUPID = "groupid"; // 多人选择中，如果是gid>0，则是圈子中选择关注

	public static final String EXTRA_DISCUSSID = "discussid"; // 多人选择中，如果是discussId>0，则是讨论组中添加成员

	public static final String EXTRA_MEMBER_ID = "member_id"; // 已读成员列表中参数

	public static final String EXTRA_QZ_ID = "qz_id"; // 添加邮件时参数

	/**
	 * The codes 0, 1 and 2 match Consts.ContactsSelect.TYPE_SELECT_CONTACT, TYPE_SELECT_GROUP and
	 * TYPE_SELECT_DISCUSS.
	 */
	public static final int TYPE_SELECT_CONTACT = 0;
	public static final int TYPE_SELECT_GROUP = 1;
	public static final int TYPE_SELECT_DISCUSS = 2;

	/**
	 * 新版的标签成员返回
	 */
	public static final String EXTRA_CONTACTS_MEMBER = "extra_contacts_user";

	/**
	 * 查看文件界面相关
	 */
	// 选择类型
	public static final int TYPE_NO_SELECT_IMG = 1;
	/**
	 * The values are reversed from what the names might suggest: "has select" is 0 and "no select"
	 * is 1.
	 */
	public static final int TYPE_HAS_SELECT_IMG = 0;

	/**
	 * Both prefixes end in "?id=", so a complete link is the prefix with the id appended.
	 * Appending 42 to SCHEME_FEED_DETAIL ends the link in "?id=42".
	 */
	public static final String SCHEME_FEED_DETAIL = "esn://app.example/feedDetail?id=";
	public static final String SCHEME_VOTE_DETAIL = "esn://app.example/voteDetail?id=";

	// 红包

	public static final int NORMAL_REDPACKET = 1;
	/**
	 * Together with NORMAL_REDPACKET, the red packet kinds are numbered 1 to 3 with no gaps.
	 */
	public static final int LUCKEY_REDPACKET = 2;
	public static final int PERSON_REDPACKET = 3;

	public static final String REDPACKET_TYPE = "redPacket_type";

	/**
	 * In decimal these are 8198, 8196 and 8197. They do not overlap
	 * REQUEST_CODE_APPPLUGIN_REDIRECT, which is 0x3000 = 12288.
	 */
	public static final int REQUEST_CODE_PACKET_RESULT = 0x2006;
	public static final int MY_SEND_PACKET = 0x2004;
	public static final int MY_RECEIVE_PACKET = 0x2005;

	/**
	 * The key is simply "mode", while the other red packet extras carry a red packet prefix.
	 */
	public static final String EXTRA_REDPACKET_MODE = "mode";

	public static final String EXTRA_REDPACKET_IS_NORMAL = "is_normal_redPacket";

	public static final String EXTRA_CHAT_TEAM_ID = "extra_chat_team_id";

	/**
	 * Differs from EXTRA_CHAT_TEAM_ID only by the added "prefix" segment, so the two keys cannot
	 * collide.
	 */
	public static final String EXTRA_PREFIX_CHAT_TEAM_ID = "extra_prefix_chat_team_id";
	/**
	 * 红包浏览模式 用于发送红包
	 */
	public static final int REDPAKCET_MODE_BROWSE = 1;
	/**
	 * 红包拆开模式
	 */
	public static final int REDPAKCET_MODE_DECONTRUCT = 2;
	/**
	 * 查看历史模式
	 */
	public static final int REDPAKCET_MODE_LOOKUP = 3;

	/**
	 * 红包信息
	 */
	public static final String EXTRA_REDPACKET_INFO = "redpacket_info";
	/**
	 * 红包ID
	 */
	public static final String EXTRA_REDPACKET_ID = "redpacket_id";

	/**
	 * 前装应用插件请求码
	 */
	public static final int REQUEST_CODE_APPPLUGIN_REDIRECT = 0x3000;
	/**
	 * 智能邮箱搜索字段
	 */
	public static final String EXTRA_SEARCH_STR = "extra_search_str";

	/**
	 * Same string as Consts.ContactsSelect's EXTRA_GROUPID minus the underscore? No: this key is
	 * "group_id", with an underscore, and differs from EXTRA_GROUPID ("groupid") above, so each
	 * needs its own lookup.
	 */
	public static final String EXTRA_GROUP_ID = "group_id";

	public static final String EXTRA_GROUP_MODE = "group_show_mode";
	/**
	 * Group member display modes numbered 0 to 3 and read under EXTRA_GROUP_MODE's
	 * "group_show_mode" key.
	 */
	public static final int MODE_GROUP_CONTACTS_ALL = 0;
	public static final int MODE_GROUP_CONTACTS_ADD_ADMIN = 1;
	public static final int MODE_GROUP_CONTACTS_TRANFER = 2;
	public static final int MODE_GROUP_CONTACTS_AT = 3;
}
