package com.galnovex.sns.im.wallspace.wsconfig;

/**
 * Addresses of the wall space service: the configured wall space url followed by the call's path.
 */
public class WSConfigUtil {

    private static String url(String path) {
        String base = WSSettings.getInstance().getWallspaceUrl();
        if (base == null) {
            base = "";
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/" + path;
    }

    public static String getAddSbInSpaceServer() {
        return url("add/sb/in/space");
    }

    public static String getAllSpaceListServer() {
        return url("all/space/list");
    }

    public static String getAppliesByAdminServer() {
        return url("applies/by/admin");
    }

    public static String getBatchAgreeApplyServer() {
        return url("batch/agree/apply");
    }

    public static String getBatchDenyApplyServer() {
        return url("batch/deny/apply");
    }

    public static String getBatchInviteServer() {
        return url("batch/invite");
    }

    public static String getCheckApplyServer() {
        return url("check/apply");
    }

    public static String getDeletePostServer() {
        return url("delete/post");
    }

    public static String getMembersInSpaceServer() {
        return url("members/in/space");
    }

    public static String getModifyPostServer() {
        return url("modify/post");
    }

    public static String getMySpaceListServer() {
        return url("my/space/list");
    }

    public static String getNotifyListServer() {
        return url("notify/list");
    }

    public static String getPostListServer() {
        return url("post/list");
    }

    public static String getPostPublishServer() {
        return url("post/publish");
    }

    public static String getPraiseCancelServer() {
        return url("praise/cancel");
    }

    public static String getPraiseCountServer() {
        return url("praise/count");
    }

    public static String getPraiseReplyServer() {
        return url("praise/reply");
    }

    public static String getQueryUserInfoServer() {
        return url("query/user/info");
    }

    public static String getRelatedPostsServer() {
        return url("related/posts");
    }

    public static String getRemoveSbFromSpaceServer() {
        return url("remove/sb/from/space");
    }

    public static String getReplyAddServer() {
        return url("reply/add");
    }

    public static String getReplyDeleteServer() {
        return url("reply/delete");
    }

    public static String getReplyTextCountServer() {
        return url("reply/text/count");
    }

    public static String getSingleDynamicServer() {
        return url("single/dynamic");
    }

    public static String getSpaceApplyInServer() {
        return url("space/apply/in");
    }

    public static String getSpaceCreateServer() {
        return url("space/create");
    }

    public static String getSpaceDeleteServer() {
        return url("space/delete");
    }

    public static String getSpaceJoinServer() {
        return url("space/join");
    }

    public static String getSpaceListBySbServer() {
        return url("space/list/by/sb");
    }

    public static String getSpaceModifyServer() {
        return url("space/modify");
    }

    public static String getSpaceQuitServer() {
        return url("space/quit");
    }

    public static String getUnSolvedAppliesServer() {
        return url("un/solved/applies");
    }

    public static String getWallSpaceListServer() {
        return url("wall/space/list");
    }

    /** Search of wall spaces; a key narrows it down. */
    public static String getWallSpaceSearchServer(String key) {
        return key == null || key.length() == 0 ? url("wall/space/search") : url("wall/space/search/" + key);
    }
}
