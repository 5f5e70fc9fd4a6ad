/*
 * Shared constants for the IM client: group and account id tags, client resource names, system
 * account ids, broadcast action strings, notification and cache keys, and a few size limits. Most
 * are literals. The broadcast actions are built during class initialization by prefixing
 * JUMPHelper.getPreTag(), so they hold whatever that returned when this class first loaded.
 */
package com.galnovex.sns.im.util;

public class CommonConstants {


    /**
     * An int marker of -1. ALL_QZ_MESSAGE_MARK below carries the same value as a string.
     */
    public static final int NONE_APPTYPE_MESSAGE_MARK = -1;

    // 群组相关
    public static final String QZID_SGROUP_TAG = "sgroup"; // 简单群
    public static final String QZID_JGROUP_TAG = "jgroup"; // 通讯录子讨论组
    public static final String QZID_GROUP_TAG = "group"; // 通讯录讨论组
    public static final String QZID_DGROUP_TAG = "dgroup"; // 临时讨论组

    /**
     * Has the same value, pubaccount, as PUB_ACCOUNT_PREFIX, yet the two are separate constants.
     */
    public static final String QZID_ACCOUNT = "pubaccount"; // 我的空间
    public static final String ALL_QZ_MESSAGE_MARK = "-1"; // 工作圈中的所有帖子

    public static final String PUB_ACCOUNT_PREFIX = "pubaccount";
    public static final String RES_VERSION = "-v2.8";

    public static final String APP_ACCOUNT_TAG = "appaccount"; // 业务平台的id特征字段
    public static final String MSG_ACCOUNT_TAG = "msgaccount"; // 消息服务平台的id特征字段

    public static final String DESK_RES = "pc";
    public static final String OLD_DESK_RES = "desktop"; // 老桌面端
    public static final String WEB_RES = "web";

    public static final String IOS_RES = "ios";
    public static final String PAD_RES = "pad";
    public static final String ANDROID_RES = "android";
    /**
     * Equals ANDROID_RES followed by RES_VERSION but is its own literal, so changing one of them
     * leaves this value unchanged.
     */
    public static final String ANDROID_RES_VERSION = "android-v2.8";
    public static final String ID_ANONYMOUS_RES = "ANONYMOUS";
    public static final String ID_SYSTEM_MESSAGE = "IM"; // 为客户端服务的系统账号
    public static final String ID_MULTI_SYSTEM_MESSAGE = "admin"; // 为客户端服务的系统账号多工作空间
    /**
     * Reads as the ID_ANONYMOUS_RES value after a path and a slash, written as a single literal
     * rather than built from that constant.
     */
    public static final String ID_ANONYMOUS_USER = "anonymousUserId/ANONYMOUS";
    public static final String ID_XIAOYOU = "xiaoyou_ai_bot_pre";

    // 全局参数
    public static final String AT_ALL = "im_atall";//@全体成员
    /**
     * These keys share the package-style prefix com.galnovex.sns.im, while the conference public
     * account below is a bare id.
     */
    public static final String GALNOVEX_APPID = "com.galnovex.sns.im.appid";
    public static final String GALNOVEX_ETPID = "com.galnovex.sns.im.etpid";
    public static final String GALNOVEX_IM_NET_CONFERENCE_PUBACCOUNT = "netconference";

    //广播信息
    public static final String CONNECTION_CONFLICT = JUMPHelper.getPreTag()+"IMJUMP_CONNECTION_CONFLICT";
    /**
     * These are not compile-time constants, because they call JUMPHelper.getPreTag(). Other
     * classes therefore read them at run time instead of inlining the text, and every one carries
     * the same prefix.
     */
    public static final String JUMP_WILL_CONNECT = JUMPHelper.getPreTag()+"IMJUMP_WILL_CONNECT";
    public static final String JUMP_CONNECTED = JUMPHelper.getPreTag()+"IMJUMP_CONNECTED";
    public static final String JUMP_AUTHED = JUMPHelper.getPreTag()+"IMJUMP_AUTHED";
    public static final String JUMP_DISCONNECT= JUMPHelper.getPreTag()+"IMJUMP_DISCONNECT";
    public static final String CONNECTION_KICK_OUT = JUMPHelper.getPreTag() + "IMJUMP_KICK_OUT";
    public static final String JUMP_LOADDATA_START = JUMPHelper.getPreTag() + "IMJUMP_LOADDATA_START";
    public static final String JUMP_LOADDATA_END = JUMPHelper.getPreTag() + "IMJUMP_LOADDATA_END";
    public static final String JUMP_CHECK_VERSION = JUMPHelper.getPreTag() + "IMJUMP_CHECK_VERSION";
    public static final String CONNECTION_PASSWORD_UPDATE = JUMPHelper.getPreTag() + "IMJUMP_PASSWORD_UPDATE";

    public static final String JUMP_APP_H5_UPDATE = JUMPHelper.getPreTag() + "JUMP_APP_H5_UPDATE";
    public static final String INNER_GROUP_UPDATE = JUMPHelper.getPreTag() + "INNER_GROUP_UPDATE";
    //多客户端登录广播
    public static final String CONNECTION_MULTI_CLIENT_LIST_UPDATE = JUMPHelper.getPreTag() + "IMJUMP_MULTI_CLIENT_LIST_UPDATE";

    public static final String SPACE_ASSISTANT = "spaceassistant"; // 空间小助手
    public static final String DATA_OP_SYSTEM = "dataopsystem"; // 数据运维系统
    public static final String SYSTEM_MESSAGE = "系统消息"; // 系统消息
    public static final String OWN_MESSAGE = "我的电脑"; // 我的电脑

    public static final int IS_CLOUD_DISK_PUBLIC_MANAGER = 1;   // 当前人员为公共文件的管理员
    public static final int NOT_CLOUD_DISK_PUBLIC_MANAGER = 0;  // 当前人员为公共文件的普通成员
    public static final String CLOUD_DISK_PERSON_OWNER = "cloud_disk_person_owner";  // 云盘个人文件
    public static final String CLOUD_DISK_PUB_OWNER = "cloud_disk_pub_owner";  // 云盘企业文件
    public static final String CLOUD_DISK_ROOT = "root";

    public static final String NOTIFY_APP = "notify_app";  // 应用消息
    public static final String NOTIFY_BANNED_BLACK = "banned_balck"; // 黑名单
    public static final String NOTIFY_BANNED_WHITE = "banned_white"; // 白名单
    public static final String LAST_TODO_ITEM = "last_todo_item"; // 记录待办Item位置
    public static final String LAST_TOOD_ITEM = "last_tood_item";//已完成
    public static final String TODO_TAB = "todo_tab"; // 待办tab位置
    public static final String NOTIFY_VMAIL = "notify_vmail"; // 邮箱消息
    public static final String NOTICE_TYPE_MEMAIL = "vmail";//个人邮箱类型

    public static final String CACHE_COMMON = "common"; // 通用缓存
    /**
     * A fixed literal with no getPreTag() prefix, unlike the broadcast actions above.
     */
    public static final String CONNECTION_DEAMON_ALARM = "YYIM_JUMP_CONNECTION_DEAMON_ALARM"; // 连接心跳广播
    public static final int DEAMON_CONNECT_ID = 1;


    /**
     * 500*1024 = 512000 bytes, held as a long.
     */
    public static final long GIF_DOWNLOAD_LIMIT_SIZE = 500*1024; // gif文件限制大小为500K

    public static final long CHATGROUP_INIT_PULL_NUM = 60;

    public static final String CHATGROUP_DOMAIN_PREFIX = "conference"; // 群聊
}
