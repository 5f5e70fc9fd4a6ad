package com.galnovex.chaoke.base.esn.contants;

import com.galnovex.chaoke.base.esn.R;

/**
 * App-wide constants. The server addresses below start with ESNUrlConstants.URL_INVOKE_PREFIX, which
 * comes from the "esn.server.url" setting (see ESNUrlConstants); they are fields, not compile-time
 * constants, so that ESNUrlConstants.setServerUrl can move them.
 */
public class ESNConstants {

    /** Version code sent with every request as "vercode". */
    public static final String VERCODE = "6.4.0";
    /** Shown after the version name in the settings. */
    public static final String BUILD_CODE = "";

    /** Base of the invoke interfaces: URL_INVOKE + category + "/" + method. */
    public static String URL_INVOKE = ESNUrlConstants.URL_INVOKE_PREFIX + "/rest/";
    /** The action interface: the action travels as the "act" parameter. */
    public static String URL_IM = ESNUrlConstants.URL_INVOKE_PREFIX + "/rest/action";
    public static String URL_DATACOLLECTION = ESNUrlConstants.URL_INVOKE_PREFIX + "/rest/";
    public static String URL_SIGN = ESNUrlConstants.URL_INVOKE_PREFIX + "/sign/";
    public static String URL_DIWORK_SIGN = ESNUrlConstants.URL_INVOKE_PREFIX + "/diwork/sign/";
    public static String URL_DIWORK_H5_SIGN = ESNUrlConstants.URL_INVOKE_PREFIX + "/diwork/h5/sign/";
    public static String URL_REDPAKCET_TERM_TERM = ESNUrlConstants.URL_REDPACKET_TERM_PREFIX + "html/redpacket/term.html";
    public static String DIARY_DETAIL_URL = ESNUrlConstants.URL_INVOKE_PREFIX + "/diary/detail.html";
    public static String DIARY_MODEL_URL = ESNUrlConstants.URL_INVOKE_PREFIX + "/diary/model.html";
    public static String BENEFIT_URL = ESNUrlConstants.URL_INVOKE_PREFIX + "/html/benefit.html";
    public static String EXPERIENCE_URL = ESNUrlConstants.URL_INVOKE_PREFIX + "/html/experience.html";
    public static String HELP_CENTER_URL = ESNUrlConstants.URL_INVOKE_PREFIX + "/html/help.html";
    public static String REG_AGREEMENT_HTML = ESNUrlConstants.URL_INVOKE_PREFIX + "/html/agreement.html";
    public static String SIGN_HTLP_HTML = ESNUrlConstants.URL_INVOKE_PREFIX + "/html/sign/help.html";
    public static String SIGN_SHARE_HTML = ESNUrlConstants.URL_INVOKE_PREFIX + "/html/sign/share.html";
    /** Page that creates a company or group; the caller appends the calling screen's name. */
    public static String CREATE_COMPANY_GROUP_URL = ESNUrlConstants.URL_INVOKE_PREFIX + "/html/createCompany.html?from=";
    /** Page that shows the download QR code. */
    public static String PREFS_KEY_QR_CODE_URL = ESNUrlConstants.URL_INVOKE_PREFIX + "/html/download.html";
    /** Images of the download QR codes. */
    public static String PREFS_QR_CODE_URL = ESNUrlConstants.URL_INVOKE_PREFIX + "/images/qrcode.png";
    public static String QR_CODE_URL_KUKA = ESNUrlConstants.URL_INVOKE_PREFIX + "/images/qrcode_kuka.png";
    public static String QR_CODE_URL_FEIFAN = ESNUrlConstants.URL_INVOKE_PREFIX + "/images/qrcode_feifan.png";
    /** Local start page of the workbench when no patch is installed. */
    public static final String CITIE_H5_LOCAL_PATH = "file:///android_asset/workbench/index.html";
    /** QR contents starting with one of these are shown by the wanshi page. */
    public static final String[] DEFAULT_WANSHI_PREFIX = {"https://wanshi.appcloud.example/"};

    /** Intent extra: where a company or group creation started. */
    public static final String CREATE_FROM = "create_from";
    /** Open app id of the honour coin app. */
    public static final String HONOR_COIN = "honor_coin";
    /** Space ids of the summer camp; kept sorted for Arrays.binarySearch. */
    public static final int[] SUMMER_CAMP = {};

    /** File type icons: 0 word, 1 ppt, 2 excel, 3 txt, 4 pdf, 5 zip, 6 video, 7 picture, 8 music, 9 other. */
    public static final int[] ICON = {R.drawable.icon_ext_word, R.drawable.icon_ext_ppt,
            R.drawable.icon_ext_excel, R.drawable.icon_ext_txt, R.drawable.icon_ext_pdf,
            R.drawable.icon_ext_zip, R.drawable.icon_ext_video, R.drawable.icon_ext_pic,
            R.drawable.icon_ext_music, R.drawable.icon_ext_other};

    public static class LIBRARY_TYPE {
        public static final int COMPANY = 1;
        public static final int GROUP = 2;
        public static final int MINE = 3;
    }

    public static class PrefsConfig {
        public static final String PREFS_KEY_HASH_APP_PLUGHIN = "prefs_key_hash_app_plugin_";
        public static final String PREFS_KEY_HAS_CLICK_CLOSE_APP_MARKET_HINT = "prefs_key_has_click_close_app_market_hint";
        public static final String PREFS_KEY_IS_ONLY_APP_OR_FEED = "prefs_key_is_only_app_or_feed";
        public static final String PREFS_KEY_IS_REQUEST_ADVERTISE = "prefs_key_is_request_advertise";
        public static final String PREFS_KEY_IS_SEARCH_CONTACTS_BY_TIMESTAMP = "prefs_key_is_search_contacts_by_timestamp";
        public static final String PREFS_KEY_IS_SHOW_APPPLUGIN = "prefs_key_is_show_appplugin_";
        public static final String PREFS_KEY_IS_SHOW_SWITCH_QZ_TIPS = "prefs_key_is_show_switch_qz_tips";
    }

    /** First path part of an invoke interface. */
    public enum InvokeRequestCategory {
        ACTION_OAUTH2("oauth2"),
        ACTION_UNIFIED_LOGIN("unifiedLogin"),
        AD("ad"),
        AGGREGATION("aggregation"),
        ANNOUNCE("announce"),
        APP("app"),
        APPROVAL("approval"),
        BOOK_CAR("bookCar"),
        CRYPTOGRAPHY("cryptography"),
        DATA("data"),
        DEPT("dept"),
        DIARY("diary"),
        DOC("doc"),
        DOCUMENT_APP_INSERT_GUIDE("documentApp"),
        EMAIL_CONFIGURE("emailConfigure"),
        FEED("feed"),
        FILESYS("filesys"),
        GROUP("group"),
        IM("im"),
        LOGIN("login"),
        MESSAGE("message"),
        NEW_SCHEDULE("newSchedule"),
        NLERRORLOG("NLErrorLog"),
        NLHOTFIX("NLHotfix"),
        NLUSER("NLUser"),
        NOTICE("notice"),
        PAY("pay"),
        PAYWORD("payword"),
        QRCODE("QRCode"),
        QUANZI("quanzi"),
        REDPACKET("redpacket"),
        SCHEDULE("schedule"),
        SIGN("sign"),
        SMSINVITE("SmsInvite"),
        SUGGESTION("suggestion"),
        TALK("talk"),
        TASK("task"),
        TOPIC("topic"),
        TOUTIAO("toutiao"),
        USER("user"),
        VOTE("vote"),
        WALLET("wallet"),
        YYFAX("yyfax");

        private final String value;

        InvokeRequestCategory(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Last path part of an interface (or, for URL_IM, the "act" value). */
    public enum RequestInterface {
        ACTION_BIND_WITH_SOCIAL_OAUTH("bindWithSocialOauth"),
        ACTION_GET_BIND_DGROUP("getBindDgroup"),
        ACTION_GET_USER_ICON("getUserIcon"),
        ACTION_INVOKE_GROUP_SHARE("invokeGroupShare"),
        ACTION_JOIN_IN_COMPANY("joinInCompany"),
        ACTION_LOGIN("login"),
        ACTION_LOGIN_WITH_3RDTOKEN("loginWith3rdtoken"),
        ACTION_LOGIN_WITH_DEVICE_ID("loginWithDeviceId"),
        ACTION_LOGIN_WITH_PHONE_CODE("loginWithPhoneCode"),
        ACTION_LOGIN_WITH_SOCIAL_OAUTH("loginWithSocialOauth"),
        ACTION_ONLY_UPLOAD_FILE("onlyUploadFile"),
        ACTION_PRAISE_REPLY("praiseReply"),
        ACTION_QC_JOIN_QZ("qcJoinQz"),
        ACTION_QRCODE_LOGIN("login"),
        ACTION_REQEST_COMPANY_LIST("reqestCompanyList"),
        ACTION_SEND_FILE_MSG("sendFileMsg"),
        ACTION_SEND_MSG("sendMsg"),
        ACTION_SET_DISCUSSION_GROUP("setDiscussionGroup"),
        ACTION_UPLOAD_FILE("uploadFile"),
        ADD_GROUPMEMBER_BY_QR("addGroupmemberByQr"),
        APP_MARKET("market"),
        GET_IM_TOKEN("getImToken"),
        INVOE_GET_AD_H5("getAdH5"),
        INVOE_GET_BANNER("getBanner"),
        INVOKET_CHECK_PAY_RESULT("checkPayResult"),
        INVOKE_AD_GET_OPERATE_BANNER("getOperateBanner"),
        INVOKE_AGGREGATION_DETAIL("detail"),
        INVOKE_AGGREGATION_SEARCH24("search24"),
        INVOKE_ANNOUNCE_GET_ANNOUNCELIST("getAnnouncelist"),
        INVOKE_ANNOUNCE_GET_ANNOUNCE_CLASS_LIST("getAnnounceClassList"),
        INVOKE_ANNOUNCE_GET_ANNOUNCE_CONTENT_BY_ID("getAnnounceContentById"),
        INVOKE_ANNOUNCE_GET_ANNOUNCE_INFO_BY_ID("getAnnounceInfoById"),
        INVOKE_ANNOUNCE_GET_ANNOUNCE_SEARCH_COUNT("getAnnounceSearchCount"),
        INVOKE_ANNOUNCE_SEARCH_ANNOUNCELIST("searchAnnouncelist"),
        INVOKE_APPROVAL_REPLY("reply"),
        INVOKE_APP_GET_APP_APPOAUTH("getAppAppoauth"),
        INVOKE_APP_GET_APP_BANNER("getAppBanner"),
        INVOKE_APP_GET_APP_NEW_NUMS("getAppNewNums"),
        INVOKE_APP_GET_MOBILE_PLUGIN_LIST("getMobilePluginList"),
        INVOKE_APP_GET_ROW_BY_ID("getRowById"),
        INVOKE_APP_INSERT_GUIDE("insertGuide"),
        INVOKE_APP_PLUGIN_GET_ROW_BY_ID("pluginGetRowById"),
        INVOKE_APP_UPLOAD_APP_ORDER("uploadAppOrder"),
        INVOKE_BOOK_CAR_GET_CAR_LIST("getCarList"),
        INVOKE_BOOK_CAR_GET_ORDER_COMMENT_LIST("getOrderCommentList"),
        INVOKE_BOOK_CAR_GET_ORDER_INFO("getOrderInfo"),
        INVOKE_BOOK_CAR_GET_USER_EVER_WHERE_LIST("getUserEverWhereList"),
        INVOKE_BOOK_CAR_GET_USER_ORDER_LIST("getUserOrderList"),
        INVOKE_COLLECTION("collection"),
        INVOKE_DELETE_SCHEDULE_NEW("deleteScheduleNew"),
        INVOKE_DEPT_GET_DEPT_LIST3("getDeptList3"),
        INVOKE_DIARY_LIKE("diaryLike"),
        INVOKE_DOC_COPY_OR_MOVE("copyOrMove"),
        INVOKE_DOC_CREATE_DIR("createDir"),
        INVOKE_DOC_DELETEDOC("deletedoc"),
        INVOKE_DOC_DIRLIST("dirlist"),
        INVOKE_DOC_DOWNLOAD("download"),
        INVOKE_DOC_FOLLOW("follow"),
        INVOKE_DOC_GET_DOCLIST("getDoclist"),
        INVOKE_DOC_INDEX("index"),
        INVOKE_DOC_PREVIEW("preview"),
        INVOKE_DOC_RENAME_FILE("renameFile"),
        INVOKE_DOC_SEARCH_DOC("searchDoc"),
        INVOKE_DOC_UPLOAD("upload"),
        INVOKE_DOC_UPLOAD_SIZE_LIMIT("uploadSizeLimit"),
        INVOKE_EDIT_CROSS_MEMBER("editCrossMember"),
        INVOKE_EMAIL_CONFIGURE("emailConfigure"),
        INVOKE_EMAIL_TO_TASK("emailToTask"),
        INVOKE_FEED_ADDTYPE("feed/addType"),
        INVOKE_FEED_DELETE_FEED("deleteFeed"),
        INVOKE_FEED_DELETE_REPLY("deleteReply"),
        INVOKE_FEED_DEL_TYPE("feed/delType"),
        INVOKE_FEED_FAVORITE("favorite"),
        INVOKE_FEED_GETSRL_24("getsrl24"),
        INVOKE_FEED_GET_CROSS_SPACE_FAVORITE_LIST("getCrossSpaceFavoriteList"),
        INVOKE_FEED_GET_FEED_IN_QZ("getFeedInQz"),
        INVOKE_FEED_GET_FEED_IN_QZ_BY_ID("getFeedInQzById"),
        INVOKE_FEED_GET_FEED_LIST_IN_QZ_24("getFeedListInQz24"),
        INVOKE_FEED_GET_FEED_REPLY_LIST_IN_QZ("getFeedReplyListInQz"),
        INVOKE_FEED_GET_LIKE_LIST("getLikeList"),
        INVOKE_FEED_GET_REPLY_COUNT("getReplyCount"),
        INVOKE_FEED_GET_REPLY_PRAISE("getReplyPraise"),
        INVOKE_FEED_GET_SHARE_LIST("getShareList"),
        INVOKE_FEED_LIKE("like"),
        INVOKE_FEED_REPLY("reply"),
        INVOKE_FEED_SET_TOP("setTop"),
        INVOKE_FEED_SHARE("share"),
        INVOKE_FEED_SPEECH("speech"),
        INVOKE_FEED_TYPELIST("feed/typeList"),
        INVOKE_FEED_TYPESORTE("feed/typeSort"),
        INVOKE_FEED_TYPETOP("feed/typeTop"),
        INVOKE_FEED_UPDATETYPE("feed/updateType"),
        INVOKE_GET_COMPANY_NAME("getCompanyName"),
        INVOKE_GET_CUSTOMIZATION_INFO("getCustomizationInfo"),
        INVOKE_GET_GROUP_LIST("getGroupList"),
        INVOKE_GET_GROUP_LIST30("getGroupList30"),
        INVOKE_GET_GROUP_UPDATE_INFOS("getGroupUpdateInfos"),
        INVOKE_GET_NOTIFY_DETAIL("getNotifyDetail"),
        INVOKE_GET_PAY_PARAMS("getPayParams"),
        INVOKE_GET_PAY_TOOL_LIST("getPayToolList"),
        INVOKE_GET_PLUGIN_OAUTH("getPluginOauth"),
        INVOKE_GET_QZ_INFO_WITH_SWITCH("getQzInfoWithSwitch"),
        INVOKE_GET_QZ_LIST30("getQzList30"),
        INVOKE_GET_SCHEDULE_LIST_BY_DAY("getScheduleListByDay"),
        INVOKE_GET_SCHEDULE_LIST_BY_MONTH("getScheduleListByMonth"),
        INVOKE_GET_SCHEDULE_REPLY_LIST("getScheduleReplyList"),
        INVOKE_GET_SCHEDULE_SETTING("getScheduleSetting"),
        INVOKE_GET_SCHEDULE_SYNC("getScheduleSync"),
        INVOKE_GET_USER_LIST_IN_QZ_NEW("getUserListInQzNew"),
        INVOKE_GET_USER_LIST_IN_QZ_NEW2("getUserListInQzNew2"),
        INVOKE_GET_USER_VERIFY_INFO("getUserVerifyInfo"),
        INVOKE_GROUP_CHECK_GROUP_ADMIN("checkGroupAdmin"),
        INVOKE_GROUP_GETACCEPTDATA("group/getAcceptData"),
        INVOKE_MESSAGE_ADDITIONMESSAGE("additionmessage"),
        INVOKE_MESSAGE_ADDMESSAGE("addmessage"),
        INVOKE_MESSAGE_ADD_JOIN_USERS("addJoinUsers"),
        INVOKE_MESSAGE_CANCLE("cancle"),
        INVOKE_MESSAGE_CHECK_UNREAD("checkUnread"),
        INVOKE_MESSAGE_CREATE_DIR("createDir"),
        INVOKE_MESSAGE_DELETEMESSAGE("deletemessage"),
        INVOKE_MESSAGE_DELETEMESSAGEREPLY("deletemessagereply"),
        INVOKE_MESSAGE_DEL_DIR("delDir"),
        INVOKE_MESSAGE_EDITMESSAGE("editmessage"),
        INVOKE_MESSAGE_FOLDERNUM("foldernum"),
        INVOKE_MESSAGE_GETMESSAGETLISTBYPAGE("getmessagetlistbypage"),
        INVOKE_MESSAGE_GET_DIR_LIST("getDirList"),
        INVOKE_MESSAGE_GET_REPLY_LIST("getReplyList"),
        INVOKE_MESSAGE_IS_DISTURB_STATE("isDisturbState"),
        INVOKE_MESSAGE_LOG("log"),
        INVOKE_MESSAGE_MESSAGEINFO("messageinfo"),
        INVOKE_MESSAGE_MOVE_TO_DIR("moveToDir"),
        INVOKE_MESSAGE_READMESSAGE("readmessage"),
        INVOKE_MESSAGE_RECOVERMESSAGE("recovermessage"),
        INVOKE_MESSAGE_REMINDMESSAGE("remindmessage"),
        INVOKE_MESSAGE_REMOVEMESSAGE("removemessage"),
        INVOKE_MESSAGE_REMOVE_JOIN_USERS("removeJoinUsers"),
        INVOKE_MESSAGE_RENAME_DIR("renameDir"),
        INVOKE_MESSAGE_REORDER_DIR("reorderDir"),
        INVOKE_MESSAGE_REPEATER("repeater"),
        INVOKE_MESSAGE_REPLYMESSAGE("replymessage"),
        INVOKE_MODIFY_PWD("modifyPwd"),
        INVOKE_NLERRORLOG_INSERTLOG("insertlog"),
        INVOKE_NLHOTFIX_GETPATH("getpath"),
        INVOKE_NLUSER_GET_CAMPANY_INFOBYID_NEW("getCampanyInfobyidNew"),
        INVOKE_NLUSER_REG_COMPANY("regCompany"),
        INVOKE_NLUSER_REGISTER("register"),
        INVOKE_NOTICE_GET_NOTICE_LIST_IN_QZ("getNoticeListInQz"),
        INVOKE_PAY_WORD_GET_FORGET_CODE("getForgetCode"),
        INVOKE_PAY_WORD_GET_FORGET_NUM("getForgetNum"),
        INVOKE_QRCODE_GETCODE("getcode"),
        INVOKE_QRCODE_GROUP_INVITE_URL("groupInviteUrl"),
        INVOKE_QRCODE_QZINVITEURL("qzinviteurl"),
        INVOKE_QZ_REVOKE_JOIN("revokeJoin"),
        INVOKE_QZ_VERIFY_COMPANY_NAME("verifyCompanyName"),
        INVOKE_RED_PACKET_ADD_PACKET("addPacket"),
        INVOKE_RED_PACKET_ADD_PACKET_NEW("addPacketNew"),
        INVOKE_RED_PACKET_BALANCE("balance"),
        INVOKE_RED_PACKET_DECONSTRUCT_REA_PACKET("deconstructReaPacket"),
        INVOKE_RED_PACKET_DECONSTRUCT_REA_PACKET_NEW("deconstructReaPacketNew"),
        INVOKE_RED_PACKET_GET_RED_PACKET_INFO("getRedPacketInfo"),
        INVOKE_RED_PACKET_GET_RED_PACKET_LIST("getRedPacketList"),
        INVOKE_RED_PACKET_GET_RED_PACKET_USER_LIST("getRedPacketUserList"),
        INVOKE_RED_PACKET_GET_YY_FAX_URL("getYyFaxUrl"),
        INVOKE_RED_PACKET_HAS_RECEIVE_PACKET("hasReceivePacket"),
        INVOKE_RED_PACKET_HAS_SEND_PACKET("hasSendPacket"),
        INVOKE_RED_PACKET_REPLY("reply"),
        INVOKE_RED_PACKET_SEND_PACKET("sendPacket"),
        INVOKE_RED_PACKET_SHARE("share"),
        INVOKE_REG_VERIFY_VERIFICATION_CODE("regVerifyVerificationCode"),
        INVOKE_REMAIN_PAY("remainPay"),
        INVOKE_REMIND_ADMIN("remindAdmin"),
        INVOKE_REPLY_SCHEDULE("replySchedule"),
        INVOKE_REQUEST_EMAIL_VERIFY_CODE("requestEmailVerifyCode"),
        INVOKE_REQUEST_PHONE_VERIFY_CODE("requestPhoneVerifyCode"),
        INVOKE_SCHEDULE_ADD_JOIN_USERS("addJoinUsers"),
        INVOKE_SCHEDULE_ADD_SHARED("addShared"),
        INVOKE_SCHEDULE_AGREE_OR_REFUSE_SHARE_TO_OTHER("agreeOrRefuseShareToOther"),
        INVOKE_SCHEDULE_ALL_UPDATE("allUpdate"),
        INVOKE_SCHEDULE_DELETE_SCHEDULE("deleteSchedule"),
        INVOKE_SCHEDULE_FLAG("flag"),
        INVOKE_SCHEDULE_GET_LIST_BY_DAY_NEW("getListByDayNew"),
        INVOKE_SCHEDULE_GET_LIST_BY_MONTH("getListByMonth"),
        INVOKE_SCHEDULE_GET_MESSAGE_COUNT("getMessageCount"),
        INVOKE_SCHEDULE_GET_MESSAGE_LIST("getMessageList"),
        INVOKE_SCHEDULE_GET_SCHEDULE_DETAIL("getScheduleDetail"),
        INVOKE_SCHEDULE_GET_SCHEDULE_LIST("getScheduleList"),
        INVOKE_SCHEDULE_GET_SCHEDULE_REPLY_LIST("getScheduleReplyList"),
        INVOKE_SCHEDULE_GET_SHARED_LIST("getSharedList"),
        INVOKE_SCHEDULE_GET_SHARED_UNREAD_LIST("getSharedUnreadList"),
        INVOKE_SCHEDULE_GET_UNREAD_LIST("getUnreadList"),
        INVOKE_SCHEDULE_INVITE_MULTI("inviteMulti"),
        INVOKE_SCHEDULE_INVITE_SCHDULE_SHARE("inviteSchduleShare"),
        INVOKE_SCHEDULE_INVITE_SINGLE("inviteSingle"),
        INVOKE_SCHEDULE_INVITE_USER("inviteUser"),
        INVOKE_SCHEDULE_MODIFY_REMIND_TIME("modifyRemindTime"),
        INVOKE_SCHEDULE_NEW("new"),
        INVOKE_SCHEDULE_PART_SYNC("partSync"),
        INVOKE_SCHEDULE_PART_UPDATE("partUpdate"),
        INVOKE_SCHEDULE_REMOVE_JOIN_USERS("removeJoinUsers"),
        INVOKE_SCHEDULE_REMOVE_SHARED("removeShared"),
        INVOKE_SCHEDULE_REMOVE_SHARE_ME("removeShareMe"),
        INVOKE_SCHEDULE_SEARCH("search"),
        INVOKE_SCHEDULE_SET_SHARED("setShared"),
        INVOKE_SCHEDULE_SHARE_MESSAGE("shareMessage"),
        INVOKE_SET_SCHEDULE_SYNC("setScheduleSync"),
        INVOKE_SET_SHOW_SCHEDULE("setShowSchedule"),
        INVOKE_SIGN_GET_RANK("getRank"),
        INVOKE_SIGN_GET_RECORD("getRecord"),
        INVOKE_SIGN_GET_SIGN_INFO("getSignInfo"),
        INVOKE_SIGN_SIGNIN("signin"),
        INVOKE_SMSINVITE_GET_INITIATE("getInitiate"),
        INVOKE_SMSINVITE_HAS_INVITE_PERMISSION("hasInvitePermission"),
        INVOKE_SMSINVITE_INVITE_REG("inviteReg"),
        INVOKE_SUGGESTION_SUGGEST("suggest"),
        INVOKE_SYNCSTEPS("syncSteps"),
        INVOKE_SYNCSTEPS_ISENABLE("syncSteps/isEnable"),
        INVOKE_TALK_ADD_TALK_USERS("addTalkUsers"),
        INVOKE_TALK_CALL("call"),
        INVOKE_TALK_CHECK_CARD_NUM("checkCardNum"),
        INVOKE_TALK_CLOSE_TALK("closeTalk"),
        INVOKE_TALK_DELETE_TALK_RECORD("deleteTalkRecord"),
        INVOKE_TALK_DELETE_TALK_USERS("deleteTalkUsers"),
        INVOKE_TALK_GET_ACCOUNT_INFO("getAccountInfo"),
        INVOKE_TALK_GET_QUAN_BY_MID("getQuanByMid"),
        INVOKE_TALK_GET_TALK_DETAIL_BY_MID("getTalkDetailByMid"),
        INVOKE_TALK_GET_TALK_LOG("getTalkLog"),
        INVOKE_TALK_GET_TALK_RECORD("getTalkRecord"),
        INVOKE_TALK_GET_TALK_RECORD_INFO("getTalkRecordInfo"),
        INVOKE_TALK_GET_VERIFY_CODE("getVerifyCode"),
        INVOKE_TALK_RECALL("recall"),
        INVOKE_TASK_COMMENT("comment"),
        INVOKE_TASK_CREATE_OR_EDIT("createOrEdit"),
        INVOKE_TASK_GET_DETAIL("getDetail"),
        INVOKE_TASK_GET_LOG("getLog"),
        INVOKE_TASK_GET_MEMBER_LIST("getMemberList"),
        INVOKE_TASK_REPLY("reply"),
        INVOKE_TOPIC_ADDTOPIC("topic/addTopic"),
        INVOKE_TOPIC_ADD_SUBJECT_TOPIC("addSubjectTopic"),
        INVOKE_TOPIC_CHANGE_FOLLOW("changeFollow"),
        INVOKE_TOPIC_CREATE_SUBJECT("createSubject"),
        INVOKE_TOPIC_DELETE_SUBJECT("deleteSubject"),
        INVOKE_TOPIC_DELTOPIC("topic/delTopic"),
        INVOKE_TOPIC_DEL_SUBJECT_TOPIC("delSubjectTopic"),
        INVOKE_TOPIC_EDIT_TOPIC("editTopic"),
        INVOKE_TOPIC_EXIT_OR_APPLY_HOST("exitOrApplyHost"),
        INVOKE_TOPIC_GET_DOC_LIST("getDocList"),
        INVOKE_TOPIC_GET_FANS_LIST("getFansList"),
        INVOKE_TOPIC_GET_FEED_LIST("getFeedList"),
        INVOKE_TOPIC_GET_HOT_TOPIC("getHotTopic"),
        INVOKE_TOPIC_GET_MORE_TOPIC("getMoreTopic"),
        INVOKE_TOPIC_GET_MY_TOPIC("getMyTopic"),
        INVOKE_TOPIC_GET_NEW_TOPIC("getNewTopic"),
        INVOKE_TOPIC_GET_PIC_LIST("getPicList"),
        INVOKE_TOPIC_GET_SUBJECT_LIST("getSubjectList"),
        INVOKE_TOPIC_GET_TOPIC_DETAIL("getTopicDetail"),
        INVOKE_TOPIC_GET_VOTE_LIST("getVoteList"),
        INVOKE_TOPIC_RECOMMEND_TOPIC("recommendTopic"),
        INVOKE_TOPIC_SEARCH_TOPIC("searchTopic"),
        INVOKE_TOPIC_SORT_SUBJECT("sortSubject"),
        INVOKE_TOUTIAO_GETDATALIST("getdatalist"),
        INVOKE_TOUTIAO_GETRECOMMENDLIST("getrecommendlist"),
        INVOKE_TOUTIAO_GETSINGLEITEMNUM("getsingleitemnum"),
        INVOKE_TOUTIAO_GETSUBCLASSES("getsubclasses"),
        INVOKE_TOUTIAO_GETUNSUBCLASSES("getunsubclasses"),
        INVOKE_TOUTIAO_SAVEORCANCLECOLLECT("saveorcanclecollect"),
        INVOKE_TOUTIAO_SAVESHARE("saveshare"),
        INVOKE_TOUTIAO_SAVESUBCLASSES("savesubclasses"),
        INVOKE_TOUTIAO_SAVEUNLIKE("saveunlike"),
        INVOKE_UPDATE_USER_EMAIL("updateUserEmail"),
        INVOKE_USER_ACCEPT_GROUP_APPLY("acceptGroupApply"),
        INVOKE_USER_ACCEPT_GROUP_INVITE("acceptGroupInvite"),
        INVOKE_USER_ACCEPT_SPACE_APPLY("acceptSpaceApply"),
        INVOKE_USER_ADD_FOLLOW_GROUP("addFollowGroup"),
        INVOKE_USER_ADD_FOLLOW_GROUP_MEMBER("addFollowGroupMember"),
        INVOKE_USER_ADD_FOLLOW_GROUP_MEMBERS("addFollowGroupMembers"),
        INVOKE_USER_ADD_GROUP_ADMIN("addGroupAdmin"),
        INVOKE_USER_ADD_GROUP_MEMBER("addGroupMember"),
        INVOKE_USER_APP_PUSH_STAT("appPushStat"),
        INVOKE_USER_CREATE_GROUP_ADD_MIDS("createGroupAddMids"),
        INVOKE_USER_DELETE_FOLLOW_GROUP("deleteFollowGroup"),
        INVOKE_USER_DEL_GROUP_MEMBER("delGroupMember"),
        INVOKE_USER_DEL_GROUP_MEMBERS("delGroupMembers"),
        INVOKE_USER_DEL_MEMBER_EDU("delMemberEdu"),
        INVOKE_USER_DEL_MEMBER_PRO("delMemberPro"),
        INVOKE_USER_DEL_TAG("delTag"),
        INVOKE_USER_DISMISS_GROUP("dismissGroup"),
        INVOKE_USER_EDIT_FOLLOW_GROUP("editFollowGroup"),
        INVOKE_USER_EDIT_MEMBER_EDUCATION("editMemberEducation"),
        INVOKE_USER_EDIT_MEMBER_INFO("editMemberInfo"),
        INVOKE_USER_EDIT_MEMBER_RESUME("editMemberResume"),
        INVOKE_USER_EDIT_TAG("editTag"),
        INVOKE_USER_EXIT_GROUP("exitGroup"),
        INVOKE_USER_EXIT_SPACE("exitSpace"),
        INVOKE_USER_FOLLOW("follow"),
        INVOKE_USER_FOLLOW_NEW("followNew"),
        INVOKE_USER_GET_ACCOUNT_INFO("getAccountInfo"),
        INVOKE_USER_GET_BOTH_FOLLOW_MEMBER_LIST("getBothFollowMemberList"),
        INVOKE_USER_GET_DAILY_MEMBER_LIST("getDailyMemberList"),
        INVOKE_USER_GET_DEFAULT_AVATAR("getDefaultAvatar"),
        INVOKE_USER_GET_FANSLIST_IN_QZ2("getFanslistInQz2"),
        INVOKE_USER_GET_FOLLOW_MEMBER_LIST_IN_QZ2("getFollowMemberListInQz2"),
        INVOKE_USER_GET_GROUP_INFO_IN_QZ2("getGroupInfoInQz2"),
        INVOKE_USER_GET_GROUP_INFO_IN_QZ3("getGroupInfoInQz3"),
        INVOKE_USER_GET_GROUP_LIST_IN_QZ2("getGroupListInQz2"),
        INVOKE_USER_GET_GROUP_MEMBER_LIST("getGroupMemberList"),
        INVOKE_USER_GET_GROUP_UPDATE_LIST("getGroupUpdateList"),
        INVOKE_USER_GET_HIS_SUBORDINATE_LIST("getHisSubordinateList"),
        INVOKE_USER_GET_INVITE_LIST("getInviteList"),
        INVOKE_USER_GET_MY_ACTIVE_INFO("getMyActiveInfo"),
        INVOKE_USER_GET_MY_MEMEBER_INFO_NEW("getMyMemeberInfoNew"),
        INVOKE_USER_GET_RECOMMEND_LIST("getRecommendList"),
        INVOKE_USER_GET_SHOW_COMMON_USED_PHONE("getShowCommonUsedPhone"),
        INVOKE_USER_GET_TAGINFO("getTaginfo"),
        INVOKE_USER_GET_TAGMEMBER_LIST("getTagmemberList"),
        INVOKE_USER_GET_USERVERIFYINFO_NEW("getUserverifyinfoNew"),
        INVOKE_USER_GET_USER_FOLLOW_GROUP_MEMBERS("getUserFollowGroupMembers"),
        INVOKE_USER_GET_USER_INFOS_IN_QZ("getUserInfosInQz"),
        INVOKE_USER_GET_USER_INFO_BY_EMAIL("getUserInfoByEmail"),
        INVOKE_USER_GET_USER_INFO_IN_QZ("getUserInfoInQz"),
        INVOKE_USER_GET_USER_LIST_IN_QZ("getUserListInQz"),
        INVOKE_USER_GET_USER_LIST_IN_QZ_WITH_KEYWORD("getUserListInQzWithKeyword"),
        INVOKE_USER_HOPEAPPROVE("hopeapprove"),
        INVOKE_USER_LOGOUT("logout"),
        INVOKE_USER_OPEN_OR_CLOSE_PROTECTION("openOrCloseProtection"),
        INVOKE_USER_REFUSE_GROUP_APPLY("refuseGroupApply"),
        INVOKE_USER_REFUSE_GROUP_INVITE("refuseGroupInvite"),
        INVOKE_USER_REFUSE_SPACE_APPLY("refuseSpaceApply"),
        INVOKE_USER_REMOVE_FOLLOW_GROUP_MEMBER("removeFollowGroupMember"),
        INVOKE_USER_REMOVE_SUBSCRIBE("removeSubscribe"),
        INVOKE_USER_REQUEST_SUBSCRIB_LIST("requestSubscribList"),
        INVOKE_USER_REQ_PROTECTION_MSG("reqProtectionMsg"),
        INVOKE_USER_SEARCH_PUB_LIST("searchPubList"),
        INVOKE_USER_SELF_INFO("selfInfo"),
        INVOKE_USER_SET_GROUP_INFO("setGroupInfo"),
        INVOKE_USER_SORTQZ("sortqz"),
        INVOKE_USER_SUBSCRIBE("subscribe"),
        INVOKE_USER_SWITCH_SPACE("switchSpace"),
        INVOKE_USER_TAG_ACCEPT_APPROVE("tagAcceptApprove"),
        INVOKE_USER_TAG_APPROVE("tagApprove"),
        INVOKE_USER_TAG_CANCEL_APPROVE("tagCancelApprove"),
        INVOKE_USER_TRANSFER_GROUP("transferGroup"),
        INVOKE_USER_VERIFY_PROTECTION_MSG("verifyProtectionMsg"),
        INVOKE_USER_VERIFY_UNIQUE("verifyUnique"),
        INVOKE_USE_GROUP_APPLY_JOIN("groupApplyJoin"),
        INVOKE_VERIFY_EMAIL_CODE("verifyEmailCode"),
        INVOKE_VERIFY_PHONE_CODE("verifyPhoneCode"),
        INVOKE_VOTE_ADDVOTE("addvote"),
        INVOKE_VOTE_DELETE("delete"),
        INVOKE_VOTE_VOTE("vote"),
        INVOKE_WALLET_CHANGE_DETAIL("changeDetail"),
        INVOKE_WALLET_GETREMAIN("getremain"),
        INVOKE_WALLET_PASSWORD_GET_CODE("passwordGetCode"),
        INVOKE_WALLET_PASSWORD_GET_MODIFY_CODE("passwordGetModifyCode"),
        INVOKE_WALLET_PASSWORD_MODIFY("passwordModify"),
        INVOK_SIGN_GET_MY_SIGN_DETAIL("getMySignDetail"),
        JS_AUTHORITY_CHECK("jsAuthorityCheck"),
        REDPACKETCLOUD_GENSIGN("redpacketCloud/genSign"),
        RED_PACKET_CLOUD_GETREDPACKETINFOBYADCODE("redpacketCloud/getRedpacketInfoByAdcode"),
        REQUEST_VERIFY_CODE("requestVerifyCode"),
        REST_USER_GET_QZ_TAGS_LIST("user/getQzTagsList"),
        REWARD_ADDREWARD("reward/addReward"),
        SAVE("save"),
        SEND_VERIFY_EMAIL("sendVerifyEmail"),
        VERIFY_CODE("verifyCode"),
        YYFAX_GETYYFAX("yyfaxGetyyfax");

        private final String value;

        RequestInterface(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
