/*
 * Declares a set of operations that each take an Android Context or Activity first, followed by
 * ids, URLs, names or entities, and return nothing, so callers can depend only on this interface.
 * The exceptions are viewWebBrowserFragment, which takes no argument and returns a raw Class, and
 * updateFeedInfo, which takes no Context. Several operations come as overloads that differ only in
 * how many string arguments they carry.
 */
package com.galnovex.sns.im.provider;

import android.app.Activity;
import android.content.Context;

import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.vo.ScheduleUser;
import com.galnovex.sns.im.entity.YYMessagePubContent;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;

import java.util.ArrayList;

public interface IEsnPageProvider {

    /**
     * Takes an Activity rather than a plain Context, as do the schedule-creation, library and
     * avatar-slide methods.
     */
    void viewAppPage(Activity activity, String appId, String subpage);

    void openBusinessWebView(Context context, String url, String appName, YYAppBusinessEntity appBusinessEntity);

    /**
     * Has the same parameter types as the four-argument openBusinessWebView, so the two are told
     * apart only by name; here the third string is an app code, not an app name.
     */
    void openBusinessWebViewAndNoShareMenu(Context context, String url, String appCode, YYAppBusinessEntity appBusinessEntity);

    /**
     * This eight-argument overload carries both app code and app name, plus a file URL, file name
     * and thumbnail URL ahead of the business entity.
     */
    void openBusinessWebView(Context context, String url, String appCode, String appName, String fileUrl, String fileName, String thumbnailUrl, YYAppBusinessEntity appBusinessEntity);

    void openPubAccountWebView(Context context, String url, String agentname, YYMessagePubContent messagePubContent);

    /**
     * This overload spells out the app name, open URL, file URL and name, a type and an extra URL
     * as separate strings before the pub content entity.
     */
    void openPubAccountWebView(Context context, String appname, String openurl, String fileurl, String filename, String type, String absourl, YYMessagePubContent messagePubContent);

    void openSubscribePage(Context context);

    void startFaceToFace(Context context);

    void viewTalkCoupon(Context context);

    void viewMemailBoxPage(Context context);

    void viewMemailPage(Context context);

    void viewMemailUnreadListPage(Context context);

    void viewMemailDetailPage(Context context, int mailBoxId, int emailId);

    void viewUserFollowList(Context context);

    void viewGroupList(Context context);

    void viewAnnounceDetailPage(Context context, int groupId, int announceId);

    void viewAnnounceReplyPage(Context context, int announceId, int announceReplyId);

    void viewDuduInfoPage(Context context, int userId);

    void viewQzApplyDetailPage(Context context, int groupId, int applyId);

    void viewRedpacketList(Context context);

    void viewScheduleMainPage(Context context, int year, int month);

    void viewScheduleDetailPage(Context context, int scheduleId, int memberId, String method, String owner, String dayId);

    void openCreateSchedulePage(Activity activity, String title, long sTime, ArrayList<ScheduleUser> dateList, String creater, int categoryType);

    /**
     * The only member with a return value; it yields a raw Class object and takes no Context.
     */
    Class viewWebBrowserFragment();

    void viewLibraryListPage(Activity activity, int libGroupId, int libraryId, int isPerGroup, int readOnly, String pathname);

    void viewLibraryFileUpload(Activity activity, int libraryId, int folderId, String fileName);

    /**
     * 任务评论页
     */
    void viewTaskCommentPage(Context context, int isHxb);

    void shareToFeed(Context context, String appLogo, String appName, String appId, String content);

    void viewEsnWebPage(Context context, String url, int taskType, int taskId);

    void viewVoteDetailPage(Context context, int voteId);

    /**
     * Takes the task id as a String while viewEsnWebPage takes it as an int, so the two do not
     * share one id type.
     */
    void updateFeedInfo(int taskType, String taskId, boolean dataError);

    /**
     * 查看动态详情页
     * @param context Context
     * @param feedData FeedData
     */
    void viewFeedDetailPage(Context context, FeedData feedData);

    /**
     * 打开企业信息更新页
     * @param context Context
     */
    void openEnterpriseUpdatePage(Context context, String appId, String appName, String appKeys);

    /**
     * 用户头像Slide页面
     * @param srcRefId Activity
     * @param fileUrl  file http url
     */
    void openUserLogoSlidePage(Activity srcRefId, String fileUrl, int numImageSlide);
}
