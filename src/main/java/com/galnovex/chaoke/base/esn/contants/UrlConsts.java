package com.galnovex.chaoke.base.esn.contants;

/**
 * Addresses of the app's REST interfaces, all under ESNUrlConstants.URL_INVOKE_PREFIX (a setting,
 * see ESNUrlConstants). GET_RESOURCE_UPDATE_PATCH and GET_RESOURCE_APP_GRAY_UPDATE_PATCH are
 * String.format patterns.
 */
public class UrlConsts {

    private static final String REST = ESNUrlConstants.URL_INVOKE_PREFIX + "/rest/";

    public static String ADD_FAVORITE = REST + "favorite/add";
    public static String ADD_FAVORITES = REST + "favorite/batchAdd";
    public static String DEL_FAVORITE = REST + "favorite/delete";
    public static String FAVORITE_LIST = REST + "favorite/list";
    public static String ALL_MEMBER_INFOS_FOR_50_CACHE = REST + "contacts/getAllMemberInfos";
    public static String UPDATED_MEMBER_INFOS_FOR_50_CACHE = REST + "contacts/getUpdatedMemberInfos";
    public static String FORCE_CLEAR_CACHE = REST + "contacts/forceClearCache";
    public static String GET_MEMBER_IDS_FOR_52_CACHE = REST + "contacts/getMemberIds";
    public static String MAX_THRESHOLD_COUNT = REST + "contacts/getMaxThresholdCount";
    public static String GET_MY_QZ_LIST_FOR_50 = REST + "contacts/getMyQzList";
    public static String GET_RECENT_MEMBERS_FOR_50 = REST + "contacts/getRecentMembers";
    public static String URL_MEMBER_CARD_FOR_50 = REST + "contacts/getMemberCard";
    public static String URL_MEMBER_INFO_IN_QZ_FOR_50 = REST + "contacts/getMemberInfoInQz";
    public static String CROSS_SPACE_SEARCH = REST + "contacts/crossSpaceSearch";
    public static String SEARCH_CROSS_DEPT_LIST_FOR_50 = REST + "contacts/searchCrossDeptList";
    public static String SEARCH_CROSS_GROUP_LIST_FOR_50 = REST + "contacts/searchCrossGroupList";
    public static String BATCH_GET_MEMBER_INFOS = REST + "contacts/batchGetMemberInfos";
    public static String BATCH_CHECK_QZ_PERMISSION = REST + "contacts/batchCheckQzPermission";
    public static String GET_MY_QZS_OF_SHOW_GROUPS = REST + "contacts/getMyQzsOfShowGroups";
    public static String GET_USER_LIST_BY_KEYWORDS = REST + "contacts/getUserListByKeywords";
    public static String GET_AVATAR_PLUSIMGS = REST + "contacts/getAvatarPlusImgs";
    public static String GET_MEMBERSIMGAVATARS = REST + "contacts/getMembersImgAvatars";
    public static String GET_COMMON_USED_PHONE_LIST = REST + "contacts/getCommonUsedPhoneList";
    public static String GET_SHOW_COMMON_TEL_QZ_LIST = REST + "contacts/getShowCommonTelQzList";
    public static String URL_PUB_SPACE_LIST = REST + "contacts/getPubSpaceList";
    public static String URL_SUBSCRIBLIST = REST + "pubaccount/getSubscribList";
    public static String URL_SEARCHSUBSCRIBLIST = REST + "pubaccount/searchSubscribList";
    public static String QUERY_MY_FRIENDS = REST + "friend/queryMyFriends";
    public static String GET_CERTIFICATED_COMPANIES = REST + "friend/getCertificatedCompanies";
    public static String BATCH_ADD_EXPECIAL_FOLLOW = REST + "follow/batchAddEspecialFollow";
    public static String GET_ESPECIAL_FOLLOW_LISTS = REST + "follow/getEspecialFollowList";
    public static String GET_ALL_ESPECIAL_FOLLOW_LISTS = REST + "follow/getAllEspecialFollowList";
    public static String TOGGLE_SPCACIAL_FOCUS = REST + "follow/toggleSpecialFocus";
    public static String URL_GET_USER_FOLLOW_GROUP_NEW = REST + "follow/getUserFollowGroup";
    public static String GET_HIS_BASE_MEMBER_INFO = REST + "user/getHisBaseMemberInfo";
    public static String GET_HIS_DETAIL_MEMBER_INFO = REST + "user/getHisDetailMemberInfo";
    public static String GET_HIS_CAREER_LIST = REST + "user/getHisCareerList";
    public static String GET_HIS_EDUCATION_LIST = REST + "user/getHisEducationList";
    public static String GET_HIS_GROUP_LIST = REST + "user/getHisGroupList";
    public static String GET_MEMBER_IN_QZ = REST + "user/getMemberInQz";
    public static String GET_APP_POWER = REST + "user/getAppPower";
    public static String GET_CODE = REST + "user/getCode";
    public static String GET_CONFIGURED_PARAMS = REST + "user/getConfiguredParams";
    public static String GET_ACCESS_TOKEN = REST + "user/getAccessToken";
    public static String GET_YHT_USERID_AND_TOKEN = REST + "user/getYhtUserIdAndToken";
    public static String HAS_INVITE_PERMISSION = REST + "user/hasInvitePermission";
    public static String URL_SIMPLE_INFO50 = REST + "user/getSimpleInfo";
    public static String URL_FULL_INFO50 = REST + "user/getFullInfo";
    public static String MY_QR_CODE = REST + "QRCode/MyQRCode";
    public static String QZ_QR_CODE = REST + "QRCode/qzInvite";
    public static String URL_GET_QZ_LIST = REST + "qz/getQzList";
    public static String URL_GET_QZ_LIST_OLD = REST + "qz/getQzListOld";
    public static String URL_SPACE_SWITCH = REST + "qz/switchSpace";
    public static String URL_SET_DEFAULT_QZ = REST + "qz/setDefaultQz";
    public static String URL_RELEASE_SPACE = REST + "qz/releaseSpace";
    public static String GET_SAME_QZ_INFOS = REST + "qz/getSameQzInfos";
    public static String CREATE_COMPANY_URL = REST + "qz/createCompany";
    public static String URL_GET_CUSTOMIZATION_INFO = REST + "qz/getCustomizationInfo";
    public static String DIWORK_GROUP_CREATE = REST + "diworkGroup/create";
    public static String DIWORK_GROUP_UPGRADE = REST + "diworkGroup/upgrade";
    public static String GET_DIWORK_GROUP_ADMINLIST = REST + "diworkGroup/getAdminList";
    public static String GET_GROUP_FRONT_SECTION_MEMBERS = REST + "group/getFrontSectionMembers";
    public static String GET_INORORDINARY_LISTS = REST + "group/getInOrOrdinaryLists";
    public static String TEAM_SIZE_UPDATE_STATE = REST + "group/getTeamSizeUpdateState";
    public static String TEAM_APPLY_NUM_EXPAND = REST + "group/applyNumExpand";
    public static String GET_IM_APP_LIST = REST + "im/getImAppList";
    public static String GET_IM_SCENEINFO = REST + "im/getSceneInfo";
    public static String URL_GET_APP_GETLIST1 = REST + "app/getList";
    public static String URL_GET_COMMON_APP_GETLIST1 = REST + "app/getCommonList";
    public static String URL_APPOAUTH = REST + "app/appOauth";
    public static String GET_INDEX_SUITE_MARKET = REST + "app/getIndexSuiteMarket";
    public static String GET_RESOURCE_UPDATE_PATCH = REST + "patch/getResourceUpdatePatch?category=%s&version=%s";
    public static String GET_RESOURCE_APP_GRAY_UPDATE_PATCH = REST + "patch/getAppGrayUpdatePatch?appName=%s&version=%s";
    public static String RESOURCE_UPDATE_FAILED = REST + "patch/resourceUpdateFailed";
    public static String GET_START_ADVERT = REST + "ad/getStartAdvert";
    public static String URL_READEDSCHEDULE = REST + "schedule/readedSchedule";
    public static String CHECK_SCHEDULE_CONFLICT = REST + "schedule/checkScheduleConflict";
    public static String CHECK_SCHEDULE_TIME = REST + "schedule/checkScheduleTime";
    public static String URL_GETDISTURBSTATES = REST + "schedule/getDisturbStates";
    public static String URL_DISTURBSTATES = REST + "schedule/setDisturbStates";
    public static String URL_GET_SIGN_REMIND_TIME = REST + "sign/getSignRemindTime";
    public static String URL_SET_SIGN_REMIND_TIME = REST + "sign/setSignRemindTime";
    public static String URL_GET_RECOMMEND_TOPIC_LIST = REST + "topic/getRecommendTopicList";
    public static String FEED_MARK = REST + "feed/mark";
    public static String URL_PROMOTION_ONCEOPEN = REST + "promotion/onceOpen";
    public static String URL_PROMOTION_REGISTED = REST + "promotion/registed";
    public static String URL_APP_COLLECTION = REST + "data/appCollection";
}
