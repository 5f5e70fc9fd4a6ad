/*
 * Turns a tapped ESN notice in a chat into navigation. viewPageOnRoute reads the message's
 * ESNSrcData and compares its type_detail against ESNNoticeDetailEnum values in one long else-if
 * chain. The first group that matches opens a native page, a web page, an activity, or a push or
 * RN request. getNoticeFromId picks which id field of the notice names the target, and the
 * synchronous getEsnUrl turns that id into a web URL. canViewEsnDetail reports in advance whether
 * a notice's type is one the router acts on. The remaining methods fetch a code from
 * ESNApiHandler, fill placeholders in a URL and return the result through a YYIMCallBack, in most
 * paths posted to the main handler.
 */
package com.galnovex.sns.im.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.activity.GroupNoticeDetailActivity;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.esn.YYEsnTokenResult;
import com.galnovex.sns.im.entity.esnnotify.ESNSrcData;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.message.UrlUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Description :ESN 系统到UI的页面路由跳转<BR>
 */
public class ESNUIRouter {
    /**
     * Created eagerly when the class loads, so every caller of getInstance shares this one
     * stateless router.
     */
    private static final ESNUIRouter instance = new ESNUIRouter();

    private ESNUIRouter() {
    }

    /**
     * Returns the already-built instance. The synchronized modifier only serialises this read,
     * because no lazy creation happens here.
     */
    public static synchronized ESNUIRouter getInstance() {
        return instance;
    }

    /**
     * 执行会话记录中ESN通知消息查看行为
     */
    public void viewPageOnRoute(final Context context, YYMessage message) {
        // Read once up front. The schedule-invite and group-invite branches below use it to decide
        // whether a page opens at all, or which activity opens.
        int pendingState = message.getPendingeState();
        ESNSrcData esnSrcData;
        // Any exception while reading the chat content, or a missing ESNSrcData, ends the method
        // quietly with no page and no toast. After this point the else-if chain is checked top to
        // bottom and only the first matching group runs. A type listed in several groups, such as
        // REPLY_REPLY, always takes the earliest one, the feed branch here. The daily-note group
        // further down has an empty body, so those types open nothing.
        try {
            esnSrcData = message.getChatContent().getEsnSrcData();
            if (esnSrcData == null) {
                return;
            }
        } catch (Exception e) {
            //  ESN消息出现异常
            return;
        }
        // 赞消息；评论消息 回复评论；回复回复
        // 点赞消息
        if (ESNNoticeDetailEnum.SPEECH_ADD.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.SHARE_SPEECH.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.SPEECH_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.SPEECH_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.REPLY_REPLY.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.SPEECH_LIKE.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.SPEECH_SAVE.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.REPLY_PRAISE.getValue().equals(esnSrcData.getType_detail())) {
            // For these feed types getNoticeFromId takes the feed id either from srcData or from
            // its fromSrcData. REPLY_REPLY is the exception and uses reply_id. An id of zero is
            // treated as the feed no longer being available, so no page opens.
            int fromId = getNoticeFromId(esnSrcData);
            if (fromId == 0) {
                // The deletion toast only appears when type_detail contains the text "speech".
                // Other zero-id feed types, such as the REPLY_REPLY or REPLY_PRAISE values, fail
                // silently unless their value also contains "speech".
                if (!TextUtils.isEmpty(esnSrcData.getType_detail()) && esnSrcData.getType_detail().contains("speech")) {
                    ToastUtil.showToast(context, context.getString(R.string.feed_delete_info));
                }
            } else {
                // Only the id is set on this FeedData. The feed detail page is expected to load
                // the rest from that id.
                FeedData feedData = new FeedData();
                feedData.setId(fromId);
                YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewFeedDetailPage(context, feedData);
                // A type of 0 skips analytics. Otherwise the numeric type, as a string, is logged
                // as a "click" and then a "view". Most branches below repeat this same pair.
                if (esnSrcData.getType() != 0) {
                    DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "click", "0");
                    DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "view", "0");
                }
            }
        }


        // 日志推荐，评论，评论回复，回复回复 , 日志评论点赞消息，点赞消息
        else if (ESNNoticeDetailEnum.DAILY_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.DAILY_REPLY_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.DAILY_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.DAILY_REPLY_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.DAILY_RECOMMEND.getValue().equals(esnSrcData.getType_detail())) {
        }

        //审批消息
        else if (ESNNoticeDetailEnum.U_ORDER.getValue().equals(esnSrcData.getType_detail())) {
            // Opens the generic ESN web page with the URL from getEsnUrl, plus the notice type and
            // target id. getEsnUrl has no U_ORDER case, so the URL it returns here is its empty
            // default.
            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewEsnWebPage(context, getEsnUrl(esnSrcData), esnSrcData.getType(), getNoticeFromId(esnSrcData));
            if (esnSrcData.getType() != 0) {
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "click", "0");
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "view", "0");
            }
        }

        // vmail 点赞消息 回复 vmail回复 评论  评论回复  回复回复
        else if (ESNNoticeDetailEnum.VMAIL_NEW.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.VMAIL_APPEND.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.VMAIL_NEW_AT.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.VMAIL_REPLY_AT.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.VMAIL_REPLY.getValue().equals(esnSrcData.getType_detail())) {
            // Opens the mail detail page by circle id (qz_id) and the target id. None of the vmail
            // types has its own case in getNoticeFromId, so the id comes from from_id.
            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewMemailDetailPage(context, esnSrcData.getQz_id(), getNoticeFromId(esnSrcData));
            if (esnSrcData.getType() != 0) {
                // Unlike the other branches, vmail analytics always log under the fixed category
                // "-2", no matter what the notice type is. They also record "view" before "click".
                DataCollectionManager.getInstance().collectionData("-2", "view", "0");
                DataCollectionManager.getInstance().collectionData("-2", "click", "0");
            }
        } else if (ESNNoticeDetailEnum.ANNOUNCE_NEW.getValue().equals(esnSrcData.getType_detail())
                || ((ESNNoticeDetailEnum.ANNOUNCE_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.ANNOUNCE_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail()))
                && TextUtils.isEmpty(esnSrcData.getSrcData().getParentFeedId()))) {
            //公告详情页
            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewAnnounceDetailPage(context, getNoticeFromId(esnSrcData), esnSrcData.getQz_id());
            // This branch takes ANNOUNCE_NEW, and also takes ANNOUNCE_REPLY or ANNOUNCE_REPLY_QUAN
            // when srcData has no parentFeedId. In the reply case, getNoticeFromId returns
            // fromSrcData's id, so the detail page opens on the announcement itself. Short-circuit
            // evaluation means srcData is only read for the two reply types.
            if (esnSrcData.getType() != 0) {
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "click", "0");
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "view", "0");
            }
        } else if (ESNNoticeDetailEnum.ANNOUNCE_REPLY.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.REPLY_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.ANNOUNCE_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail())) {
            //评论回复页
            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewAnnounceReplyPage(context, getNoticeFromId(esnSrcData), esnSrcData.getQz_id());
            // Reached by announce replies that do carry a parentFeedId. getNoticeFromId then
            // returns that parent id, and the reply page opens on it. REPLY_REPLY is listed here
            // but is always taken by the first feed branch.
            if (esnSrcData.getType() != 0) {
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "click", "0");
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "view", "0");
            }
        }
        //任务回复？转发？回复回复？开启、结束 通知、调查询问、 移交
        else if (ESNNoticeDetailEnum.TASK_TRANSFERRED.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.REPLY_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_OPEN.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_STARTNOTICE.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_ENDNOTICE.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_EVALUATION.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_TRANSFERRED.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_ACCEPT.getValue().equals(esnSrcData.getType_detail())) {
            // Each task type here opens the task detail web URL that getEsnUrl builds. For
            // TASK_REPLY and TASK_REPLY_QUAN, the id in that URL is reply_id rather than from_id.
            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewEsnWebPage(context, getEsnUrl(esnSrcData), esnSrcData.getType(), getNoticeFromId(esnSrcData));
            if (esnSrcData.getType() != 0) {
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "click", "0");
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "view", "0");
            }
        }
        //日程
        else if (ESNNoticeDetailEnum.SCHEDULE_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.SCHEDULE_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.REPLY_REPLY.getValue().equals(esnSrcData.getType_detail())
                || (ESNNoticeDetailEnum.SCHEDULE_INVITE.getValue().equals(esnSrcData.getType_detail()) && pendingState != 2)
                || ESNNoticeDetailEnum.SCHEDULE_ACCEPT.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.SCHEDULE_NOTICE.getValue().equals(esnSrcData.getType_detail())) {
            // SCHEDULE_INVITE only opens when pendingState is not 2. No later branch lists
            // SCHEDULE_INVITE, so with state 2 the tap does nothing. The chat group id, chat type
            // and author id (as a string) are passed along with the schedule id and circle id.
            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewScheduleDetailPage(context, getNoticeFromId(esnSrcData), esnSrcData.getQz_id(), message.getChatGroupId(), message.getChat_type(), String.valueOf(esnSrcData.getAuthorid()));
            if (esnSrcData.getType() != 0) {
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "click", "0");
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "view", "0");
            }
        } else if (ESNNoticeDetailEnum.CALENDAR_SHARE.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.CALENDAR_SHARE_ACCEPT.getValue().equals(esnSrcData.getType_detail())) {
            // Calendar-share notices open the schedule overview of the notice's author in the
            // given circle, not a single schedule entry.
            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewScheduleMainPage(context, esnSrcData.getAuthorid(), esnSrcData.getQz_id());
            if (esnSrcData.getType() != 0) {
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "click", "0");
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "view", "0");
            }
        }
        //日志
        else if (ESNNoticeDetailEnum.DIARY_AT.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.DIARY_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.DIARY_REPLY.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.DIARY_LIKE.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.DIARY_UNLIKE.getValue().equals(esnSrcData.getType_detail())) {
            // Diary notices open the journal web page built by getEsnUrl. For DIARY_REPLY and
            // DIARY_REPLY_QUAN its id is the reply_id.
            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewEsnWebPage(context, getEsnUrl(esnSrcData), esnSrcData.getType(), getNoticeFromId(esnSrcData));
            if (esnSrcData.getType() != 0) {
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "click", "0");
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "view", "0");
            }
        }
        // 审批接受、通过、通知、拒绝
        else if (ESNNoticeDetailEnum.APPORVAL_ACCEPT.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.APPORVAL_APPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.APPORVAL_NOTICER.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.APPORVAL_REFUSE.getValue().equals(esnSrcData.getType_detail())) {
            // APPORVAL_APPLY opens the approval "check" URL. The other three types open the "view"
            // URL, both built by getEsnUrl from from_id.
            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewEsnWebPage(context, getEsnUrl(esnSrcData), esnSrcData.getType(), getNoticeFromId(esnSrcData));
            if (esnSrcData.getType() != 0) {
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "click", "0");
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "view", "0");
            }
        }
        // 任务提交
        else if (ESNNoticeDetailEnum.TASK_SUBMIT.getValue().equals(esnSrcData.getType_detail())) {
            // Task submissions go to the native task comment page and record no analytics, unlike
            // most branches.
            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewTaskCommentPage(context, getNoticeFromId(esnSrcData));
        }
        //任务详情页 通知 邀请 加入 重启
        else if (ESNNoticeDetailEnum.TASK_INFORM.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.TASK_INVITE.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_INJOIN.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.TASK_RESTART.getValue().equals(esnSrcData.getType_detail())) {
            // These task types share the task detail URL with the earlier task branch, but this
            // one logs no analytics.
            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewEsnWebPage(context, getEsnUrl(esnSrcData), esnSrcData.getType(), getNoticeFromId(esnSrcData));
        }
        //项目审批页面，项目计划审批，项目回复、回复回复
        else if (ESNNoticeDetailEnum.PROJECT_AGREE.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.PROJECT_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.PROJECT_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.PROJECT_DISAGREE.getValue().equals(esnSrcData.getType_detail())) {
            // Opens the project manage view. For the two reply types the p_id placed in the URL is
            // the reply_id.
            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewEsnWebPage(context, getEsnUrl(esnSrcData), esnSrcData.getType(), getNoticeFromId(esnSrcData));
            if (esnSrcData.getType() != 0) {
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "click", "0");
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "view", "0");
            }
        }
        // 入群申请消息
        else if (ESNNoticeDetailEnum.QZ_APPLY_NEW.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.QZ_APPLY_DEL.getValue().equals(esnSrcData.getType_detail())) {
            // Join-request notices open the apply detail page with from_id and the author id. No
            // analytics are recorded.
            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewQzApplyDetailPage(context, getNoticeFromId(esnSrcData), esnSrcData.getAuthorid());
        }
        // 新投票的消息，添加 加入 回复 回复回复
        else if (ESNNoticeDetailEnum.VOTE_ADD.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.VOTE_JION.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.VOTE_REPLY.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.VOTE_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail())) {
            // VOTE_ADD and VOTE_JION target srcData's feedId. The two reply types target
            // fromSrcData's feedId, both picked in getNoticeFromId.
            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewVoteDetailPage(context, getNoticeFromId(esnSrcData));
            if (esnSrcData.getType() != 0) {
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "click", "0");
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "view", "0");
            }
        }
        //群组所有者移交消息     群管理员加入消息
        else if (ESNNoticeDetailEnum.GROUP_OWNER_TRANS.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.GROUP_ADMIN_JOIN.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.GROUP_EXIT.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.GROUP_JOIN.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.GROUP_INVITE_REFUSE.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.GROUP_INVITE_APPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.GROUP_INVITE_APPLY_NOOP.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.GROUP_PERSON_ACCEPT.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.GROUP_NEW_APPLY.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.GROUP_APPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.GROUP_PERSON_ACCEPT.getValue().equals(esnSrcData.getType_detail())) {
            // getNoticeFromId has no group case, so this is the notice's from_id. It is only used
            // for the chat jump below.
            int groupId = getNoticeFromId(esnSrcData);
            // GROUP_APPLY and GROUP_NEW_APPLY always open the notice detail screen.
            // GROUP_INVITE_APPLY opens it only while the message's pending state is not 1. Every
            // other group type, and an invite with state 1, opens the group chat.
            if (ESNNoticeDetailEnum.GROUP_APPLY.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.GROUP_NEW_APPLY.getValue().equals(esnSrcData.getType_detail() ) || (ESNNoticeDetailEnum.GROUP_INVITE_APPLY.getValue().equals(esnSrcData.getType_detail()) && message.getPendingeState() != 1)) {
                // Passes the message's extend payload, its pid and its pending state, so the
                // detail screen can show the request and its current state.
                GroupNoticeDetailActivity.start(context, message.getChatContent().getExtend(), message.getPid(), message.getPendingeState());
            } else {
                // The chat id is built from the group id together with the circle id by
                // JUMPHelper, and the chat type is given as "groupchat".
                ChatActivity.start(context, JUMPHelper.buildImGroupIdWithQz(groupId, esnSrcData.getQz_id()), "groupchat");
            }
        }
        //关注通知
        else if (ESNNoticeDetailEnum.MEMBER_FOLLOW.getValue().equals(esnSrcData.getType_detail())) {
            // A follow notice opens the current user's follow list and carries no target id.
            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewUserFollowList(context);
        }
        //优惠券通知
        else if (ESNNoticeDetailEnum.TALK_QUAN_SEND.getValue().equals(esnSrcData.getType_detail())) {
            // Opens the coupon screen. Nothing from the notice except its type, used for
            // analytics, is used.
            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewTalkCoupon(context);
            if (esnSrcData.getType() != 0) {
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "click", "0");
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "view", "0");
            }
        }
        //红包通知
        else if (ESNNoticeDetailEnum.REDPACKET_NEW.getValue().equals(esnSrcData.getType_detail())) {
            // Opens the red packet list. Like the coupon branch, it only uses the notice type for
            // analytics.
            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewRedpacketList(context);
            if (esnSrcData.getType() != 0) {
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "click", "0");
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "view", "0");
            }
        }
        //第三方应用通知
        else if (ESNNoticeDetailEnum.THIRD_PARTY_APP.getValue().equals(esnSrcData.getType_detail())) {
            // detail_url is tested in this order: a summer URL goes out as push data, an RN URL
            // goes out as RN data, and any other non-empty URL is resolved and opened as an H5
            // page. An empty detail_url matches none of the three, so nothing happens.
            if (!TextUtils.isEmpty(esnSrcData.getDetail_url()) && IMHelper.isSummerUrl(esnSrcData.getDetail_url())) {
                //第三版应用打开方式

                Uri parseUrl = Uri.parse(esnSrcData.getDetail_url());
                // Built up as {qz_id, appid, params: {url, pageParam: {...}}}. For example, the
                // query appid=a1&page=p.html&x=7 gives appid "a1", params.url "p.html" and
                // pageParam {x: "7"}.
                JSONObject tong = new JSONObject();

                // An exception while building the JSON is swallowed. Whatever was added before the
                // failure is still sent below.
                try {
                    tong.put("qz_id", esnSrcData.getQz_id());
                    JSONObject params = new JSONObject();
                    JSONObject pageParam = new JSONObject();
                    // Each query parameter name is visited once. Only appid and page are lifted
                    // out, and every other parameter lands in pageParam under its own name.
                    Set<String> queryNameSet = parseUrl.getQueryParameterNames();
                    for (String key : queryNameSet) {
                        String value = parseUrl.getQueryParameter(key);
                        if (key.equals("appid")) {
                            tong.put("appid", value);
                        } else if (key.equals("page")) {
                            params.put("url", value);
                        } else if (key.equals("oauth_extendInfo")) {
                            // oauth_extendInfo ends up in pageParam exactly as any other parameter
                            // would. The separate case changes nothing in the output.
                            pageParam.put("oauth_extendInfo", value);
                        } else {
                            pageParam.put(key, parseUrl.getQueryParameter(key));
                        }
                    }

                    params.put("pageParam", pageParam);
                    tong.put("params", params);
                } catch (Exception e) {
                }


                // Hands the assembled object to the ESN API provider. No analytics are recorded on
                // this path.
                YYIMUIProviderHandler.getInstance().getEsnApieProvider().sendPushData(tong);
            }

            else if (!TextUtils.isEmpty(esnSrcData.getDetail_url()) && IMHelper.isRNUrl(esnSrcData.getDetail_url())) {
                //RN 模块打开方式

                Uri parseUrl = Uri.parse(esnSrcData.getDetail_url());
                JSONObject extendInfo;
                // These start empty, so an RN URL without a bundle or module query parameter fails
                // the check below and sends nothing.
                String bundle = "";
                String module = "";
                String appId = "";

                // Carries the extendInfo JSON string and the appid. If the loop throws, the bundle
                // may lack one or both keys.
                Bundle params = new Bundle();
                try {

                    Set<String> queryNameSet = parseUrl.getQueryParameterNames();
                    extendInfo = new JSONObject();
                    // For example, bundle=b&module=m&appid=9&k=v gives bundle "b", module "m",
                    // appid "9" and extendInfo {"k":"v"}.
                    for (String key : queryNameSet) {
                        String value = parseUrl.getQueryParameter(key);
                        if (key.equals("bundle")) {
                            bundle = value;
                        } else if (key.equals("module")) {
                            module = value;
                        } else if (key.equals("appid")) {
                            appId = value;
                        } else {
                            extendInfo.put(key, value);
                        }
                    }
                    // extendInfo is stored as a JSON string, not as nested Bundle entries.
                    params.putString("extendInfo", extendInfo.toString());
                    params.putString("appid", appId);
                } catch (Exception e) {
                }

                // Both bundle and module must be non-empty to launch the RN module. Otherwise the
                // tap ends silently.
                if (!StringUtil.isEmptyOrNull(bundle) && !StringUtil.isEmptyOrNull(module)) {
                    YYIMUIProviderHandler.getInstance().getEsnApieProvider().sendRNData(context, bundle, module, params);
                }
            } else if (!TextUtils.isEmpty(esnSrcData.getDetail_url())) {
                //第三方H5应用打开方式
                getThridAppUrl(String.valueOf(esnSrcData.getQz_id()), esnSrcData.getDetail_url(), new YYIMCallBack<String>() {
                    @Override
                    public void onSuccess(String realViewUrl) {
                        // Opens the URL returned by getThridAppUrl with type and id both -1, since
                        // the page is not tied to an ESN record.
                        YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewEsnWebPage(context, realViewUrl, -1, -1);
                    }

                    @Override
                    public void onProgress(int progress, String extra) {

                    }

                    @Override
                    public void onError(int errorCode, String description) {
                        // When fetching the ESN code fails, its description is shown as a short
                        // toast.
                        ToastUtil.showShort(context, description);
                    }
                });
                // Analytics run right after the request starts, so they are recorded even if URL
                // resolution later fails.
                if (esnSrcData.getType() != 0) {
                    DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "click", "0");
                    DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "view", "0");
                }
            }
        }
        //第三方新PC应用接入消息详情
        else if (ESNNoticeDetailEnum.THIRD_NOTICE_PC_APP.getValue().equals(esnSrcData.getType_detail())) {
            // Resolves the note's callbackUrl with a fresh code, then opens it as a plain web
            // page.
            getEsnUrl(esnSrcData, new YYIMCallBack<String>() {
                @Override
                public void onSuccess(String realViewUrl) {
                    YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewEsnWebPage(context, realViewUrl, -1, -1);
                }

                @Override
                public void onProgress(int progress, String extra) {

                }

                // Errors are dropped. A failed code request gives the user no page and no message.
                @Override
                public void onError(int errorCode, String description) {

                }
            });
            // As with the H5 path, this is logged before the asynchronous URL lookup finishes.
            if (esnSrcData.getType() != 0) {
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "click", "0");
                DataCollectionManager.getInstance().collectionData(String.valueOf(esnSrcData.getType()), "view", "0");
            }
        }
        //群文件分享
        else if (ESNNoticeDetailEnum.FILES_SHARE.getValue().equals(esnSrcData.getType_detail())) {
            // Opens the shared file by circle id and the srcData file id (fid).
            RedirectHelper.startDocView(context, 1, esnSrcData.getQz_id(), esnSrcData.getSrcData().getFid());
        }
    }

    /**
     * 获取ESN 提醒消息中的对应数据Id
     *
     * @param esnSrcData ESN 提醒消息中的数据集合
     * @return
     */
    private int getNoticeFromId(ESNSrcData esnSrcData) {
        // 从属性from_id 中获取数据Id
        int fromId = esnSrcData.getFrom_id();

        // 日志，任务，项目的回复，以及回复的回复类型的消息
        if (ESNNoticeDetailEnum.DIARY_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.DIARY_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.TASK_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.PROJECT_REPLY.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.PROJECT_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.REPLY_REPLY.getValue().equals(esnSrcData.getType_detail())) {
            //  reply_id
            fromId = JUMPHelper.safeParseInt(esnSrcData.getSrcData().getReply_id());
        }
        // 获取普通feed的评论，群投票评论类型的数据Id
        else if (ESNNoticeDetailEnum.SPEECH_REPLY.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.VOTE_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.SPEECH_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.VOTE_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail())) {

            // Checks run in order, and the first match sets the id. Diary, task and project
            // replies, and REPLY_REPLY, were already handled above by reading srcData's reply_id.
            // Feed and vote replies instead point at the feedId of the item that was replied to,
            // held in fromSrcData.
            fromId = JUMPHelper.safeParseInt(esnSrcData.getSrcData().getFromSrcData().getFeedId());
        }
        // 公告评论，转发信息中获取数据信息id
        else if (ESNNoticeDetailEnum.ANNOUNCE_REPLY.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.ANNOUNCE_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail())) {
            // 没有parentFeedId时取来源数据的id
            if (TextUtils.isEmpty(esnSrcData.getSrcData().getParentFeedId())) {
                // Without a parent, the announcement itself is fromSrcData, so its id is used and
                // the detail page opens.
                fromId = JUMPHelper.safeParseInt(esnSrcData.getSrcData().getFromSrcData().getId());
            } else {
                // With a parent, that parent's id is returned instead, and viewPageOnRoute opens
                // the reply page for it.
                fromId = JUMPHelper.safeParseInt(esnSrcData.getSrcData().getParentFeedId());
            }
        }
        // 日程评论
        else if (ESNNoticeDetailEnum.SCHEDULE_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.SCHEDULE_REPLY.getValue().equals(esnSrcData.getType_detail())) {

            // Schedule replies take the schedule id (sid) from fromSrcData rather than any comment
            // id.
            fromId = JUMPHelper.safeParseInt(esnSrcData.getSrcData().getFromSrcData().getSid());
        }
        // 赞类型消息和群投票类型的信息
        else if (ESNNoticeDetailEnum.SPEECH_ADD.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.SPEECH_LIKE.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.SPEECH_SAVE.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.SHARE_SPEECH.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.REPLY_PRAISE.getValue().equals(esnSrcData.getType_detail())) {
            // Like, save, share and praise notices carry the feed id directly on srcData.
            fromId = JUMPHelper.safeParseInt(esnSrcData.getSrcData().getFeedId());
        } else if (ESNNoticeDetailEnum.VOTE_ADD.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.VOTE_JION.getValue().equals(esnSrcData.getType_detail())) {
            fromId = JUMPHelper.safeParseInt(esnSrcData.getSrcData().getFeedId());
        }
        // Any type not matched above keeps the raw from_id. For example, a TASK_SUBMIT notice with
        // from_id 88 returns 88. A TASK_REPLY notice with reply_id "905" returns the parsed 905
        // whatever its from_id is.
        return fromId;
    }

    /**
     * 判断是否可以根据ESN提醒消息链接页面
     */
    public boolean canViewEsnDetail(ESNSrcData esnSrcData) {
        // A null input returns false. Each remaining branch mirrors a group in viewPageOnRoute,
        // and any type that matches no branch falls through to false at the end. Only the
        // ESNSrcData is passed, so nothing here depends on a message's pending state.
        if (esnSrcData == null) {
            return false;
        }
        // 赞消息；评论消息 回复评论；回复回复
        // 点赞消息
        if (ESNNoticeDetailEnum.SPEECH_ADD.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.SHARE_SPEECH.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.SPEECH_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.SPEECH_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.REPLY_REPLY.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.SPEECH_LIKE.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.SPEECH_SAVE.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.REPLY_PRAISE.getValue().equals(esnSrcData.getType_detail())) {
            // Always true for the feed group, even though viewPageOnRoute may still find a zero id
            // and only show a toast.
            return true;
        }

        // 日志推荐，评论，评论回复，回复回复 , 日志评论点赞消息，点赞消息
        else if (ESNNoticeDetailEnum.DAILY_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.DAILY_REPLY_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.DAILY_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.DAILY_REPLY_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.DAILY_RECOMMEND.getValue().equals(esnSrcData.getType_detail())) {
        }

        //审批消息
        else if (ESNNoticeDetailEnum.U_ORDER.getValue().equals(esnSrcData.getType_detail())) {
            // The checks are ordered and first-match, like the router. The daily-note group just
            // above has an empty body, so those types reach the final return false.
            return true;
        }


        // vmail 点赞消息 回复 vmail回复 评论  评论回复  回复回复
        else if (ESNNoticeDetailEnum.VMAIL_NEW.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.VMAIL_APPEND.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.VMAIL_REPLY.getValue().equals(esnSrcData.getType_detail())) {
            return true;
        } else if (ESNNoticeDetailEnum.ANNOUNCE_NEW.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.ANNOUNCE_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail())) {
            //公告详情页
            return true;
        } else if (ESNNoticeDetailEnum.ANNOUNCE_REPLY.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.REPLY_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.ANNOUNCE_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail())) {
            //评论回复页
            return true;
        }
        //任务回复？转发？回复回复？开启、结束 通知、调查询问、 移交
        else if (ESNNoticeDetailEnum.TASK_TRANSFERRED.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.REPLY_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_OPEN.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_STARTNOTICE.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_ENDNOTICE.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_EVALUATION.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_TRANSFERRED.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_ACCEPT.getValue().equals(esnSrcData.getType_detail())) {
            return true;
        }
        //日程
        else if (ESNNoticeDetailEnum.SCHEDULE_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.SCHEDULE_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.REPLY_REPLY.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.SCHEDULE_INVITE.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.SCHEDULE_ACCEPT.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.SCHEDULE_NOTICE.getValue().equals(esnSrcData.getType_detail())) {
            return true;
        } else if (ESNNoticeDetailEnum.CALENDAR_SHARE.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.CALENDAR_SHARE_ACCEPT.getValue().equals(esnSrcData.getType_detail())) {
            return true;
        }
        //日志
        else if (ESNNoticeDetailEnum.DIARY_AT.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.DIARY_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.DIARY_REPLY.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.DIARY_LIKE.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.DIARY_UNLIKE.getValue().equals(esnSrcData.getType_detail())) {
            return true;
        }
        // 审批接受、通过、通知、拒绝
        else if (ESNNoticeDetailEnum.APPORVAL_ACCEPT.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.APPORVAL_APPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.APPORVAL_NOTICER.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.APPORVAL_REFUSE.getValue().equals(esnSrcData.getType_detail())) {
            return true;
        }
        // 任务提交
        else if (ESNNoticeDetailEnum.TASK_SUBMIT.getValue().equals(esnSrcData.getType_detail())) {
            return true;
        }
        //任务详情页 通知 邀请 加入 重启
        else if (ESNNoticeDetailEnum.TASK_INFORM.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.TASK_INVITE.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_INJOIN.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.TASK_RESTART.getValue().equals(esnSrcData.getType_detail())) {
            return true;
        }
        //项目审批页面，项目计划审批，项目回复、回复回复
        else if (ESNNoticeDetailEnum.PROJECT_AGREE.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.PROJECT_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.PROJECT_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.PROJECT_DISAGREE.getValue().equals(esnSrcData.getType_detail())) {
            return true;
        }
        // 入群申请消息
        else if (ESNNoticeDetailEnum.QZ_APPLY_NEW.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.QZ_APPLY_DEL.getValue().equals(esnSrcData.getType_detail())) {
            return true;
        }
        // 新投票的消息，添加 加入 回复 回复回复
        else if (ESNNoticeDetailEnum.VOTE_ADD.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.VOTE_JION.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.VOTE_REPLY.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.VOTE_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail())) {
            return true;
        }
        //群组所有者移交消息     群管理员加入消息
        else if (ESNNoticeDetailEnum.GROUP_OWNER_TRANS.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.GROUP_ADMIN_JOIN.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.GROUP_EXIT.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.GROUP_JOIN.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.GROUP_INVITE_REFUSE.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.GROUP_INVITE_APPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.GROUP_NEW_APPLY.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.GROUP_APPLY.getValue().equals(esnSrcData.getType_detail())) {
            return true;
        }
        //关注通知
        else if (ESNNoticeDetailEnum.MEMBER_FOLLOW.getValue().equals(esnSrcData.getType_detail())) {
            return true;
        }
        //优惠券通知

        else if (ESNNoticeDetailEnum.TALK_QUAN_SEND.getValue().equals(esnSrcData.getType_detail())) {
            return true;
        }

        //红包通知
        else if (ESNNoticeDetailEnum.REDPACKET_NEW.getValue().equals(esnSrcData.getType_detail())) {
            return true;
        }
        //第三方应用通知
        else if (ESNNoticeDetailEnum.THIRD_PARTY_APP.getValue().equals(esnSrcData.getType_detail())) {
            // True exactly when detail_url is non-empty. Every third-party path in viewPageOnRoute
            // needs that URL.
            return ! TextUtils.isEmpty(esnSrcData.getDetail_url());
        }
        //第三方新PC应用接入消息详情
        else if (ESNNoticeDetailEnum.THIRD_NOTICE_PC_APP.getValue().equals(esnSrcData.getType_detail())) {
            com.alibaba.fastjson.JSONObject note = esnSrcData.getNote();
            // The note's callbackUrl value is cast to CharSequence. Missing or empty means the
            // PC-app notice cannot be opened, matching the check getEsnUrl(ESNSrcData, listener)
            // makes before succeeding.
            return !TextUtils.isEmpty((CharSequence) note.get("callbackUrl"));
        }
        //群文件分享
        else if (ESNNoticeDetailEnum.FILES_SHARE.getValue().equals(esnSrcData.getType_detail())) {
            return true;
        }
        // Reached by types with no branch here and by the empty daily-note group.
        return false;
    }

    /**
     * 根据ESN系统数据结构获取Url
     *
     * @param esnSrcData
     * @return
     */
    public String getEsnUrl(ESNSrcData esnSrcData) {
        // Types with no case below return this empty string.
        String ret = "";
        // Approval, diary and task paths are all appended to this prefix. Project URLs use
        // PROJECT_URL_PREFIX instead.
        String approvalPrefix = ESNUrlConstants.URL_REDPACKET_TERM_PREFIX;

        if (ESNNoticeDetailEnum.APPORVAL_APPLY.getValue().equals(esnSrcData.getType_detail())) {
            // For example, an APPORVAL_APPLY notice with from_id 42 yields the prefix followed by
            // "approval/apply/check/42".
            ret = approvalPrefix + "approval/apply/check/" + getNoticeFromId(esnSrcData);

        } else if (ESNNoticeDetailEnum.APPORVAL_NOTICER.getValue().equals(esnSrcData.getType_detail())) {
            // Noticers receive the read-only "view" path, not the "check" path used for the
            // applicant's approver.
            ret = approvalPrefix + "approval/apply/view/" + getNoticeFromId(esnSrcData);
        } else if (ESNNoticeDetailEnum.APPORVAL_ACCEPT.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.APPORVAL_REFUSE.getValue().equals(esnSrcData.getType_detail())) {
            ret = approvalPrefix + "approval/apply/view/" + getNoticeFromId(esnSrcData);
        }
        // 日志转发,回复,日志转发回复,赞一个,取消赞,
        else if (ESNNoticeDetailEnum.DIARY_AT.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.DIARY_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.DIARY_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.DIARY_GROUP.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.DIARY_LIKE.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.DIARY_UNLIKE.getValue().equals(esnSrcData.getType_detail())) {
            // The id goes into the hash fragment as the id query of logDetail. For reply types it
            // is the reply_id, as getNoticeFromId decides.
            ret = approvalPrefix + "dist/journal/index.html#logDetail?id=" + getNoticeFromId(esnSrcData);
        }
        // 回复，任务转发 任务邀请 通知 任务移交
        else if (ESNNoticeDetailEnum.TASK_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.TASK_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_INVITE.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.TASK_INFORM.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_INJOIN.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.TASK_RESTART.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_ACCEPT.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.TASK_OPEN.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_STARTNOTICE.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.TASK_ENDNOTICE.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.TASK_EVALUATION.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.TASK_TRANSFERRED.getValue().equals(esnSrcData.getType_detail())) {
            // All task notice types share this detail path. Only TASK_REPLY and TASK_REPLY_QUAN
            // place a reply_id rather than from_id in it.
            ret = approvalPrefix + "task/task/detail/task_id/" + getNoticeFromId(esnSrcData);
        }
        //项目审批页面，项目计划审批，项目回复、回复回复
        else if (ESNNoticeDetailEnum.PROJECT_AGREE.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.PROJECT_REPLY.getValue().equals(esnSrcData.getType_detail())
                || ESNNoticeDetailEnum.PROJECT_REPLY_QUAN.getValue().equals(esnSrcData.getType_detail()) || ESNNoticeDetailEnum.PROJECT_DISAGREE.getValue().equals(esnSrcData.getType_detail())) {
            // The project id is passed as p_id in the hash route of the project page.
            ret = ESNUrlConstants.PROJECT_URL_PREFIX + "#ProjectManageView?p_id=" + getNoticeFromId(esnSrcData);
        }

        return ret;
    }

    /**
     * 获取接口Code，并拼接视图url
     *
     * @param baseViewUrl
     * @param listener
     */
    public void getRealViewUrl(String qzId, final String baseViewUrl, final YYIMCallBack<String> listener) {

        // The URL can only be finished after the code request returns. All output reaches the
        // listener asynchronously.
        ESNApiHandler.getInstacne().getCode(qzId, new YYIMCallBack<YYEsnTokenResult>() {
            @Override
            public void onSuccess(YYEsnTokenResult result) {
                // A response without data leaves the code empty, so ESN_CODE is replaced with ""
                // rather than failing.
                String code = "";
                if (result.getData() != null) {
                    code = result.getData().getCode();
                }
                // Each placeholder is replaced literally at every place it occurs, using the
                // access token, login serial, VERCODE constant, fetched code, member id and qzId.
                final String resultUrl =
                        baseViewUrl.replace("ESN_TOKEN", UserInfoManager.getInstance().getAccessToken())
                                .replace("ESN_SN", UserInfoManager.getInstance().getLoginInfo().getSn())
                                .replace("ESN_VERCODE", ESNConstants.VERCODE)
                                .replace("ESN_CODE", code)
                                .replace("ESN_MEMBERID", String.valueOf(UserInfoManager.getInstance().getMuserId()))
                                .replace("ESN_QZID", qzId);
                String finalResultUrl = resultUrl;
                // Runs only when both ESN_EK and ESN_ET placeholders are still present. A URL with
                // just one of them keeps it untouched.
                if (finalResultUrl.contains("ESN_EK") && finalResultUrl.contains("ESN_ET")) {
                    // The "&" forms go first, then the "?" forms. For example,
                    // "h?a=1&et=ESN_ET&ek=ESN_EK" becomes "h?a=1" before sorting.
                    finalResultUrl = finalResultUrl.replace("&et=ESN_ET", "").replace("&ek=ESN_EK", "");
                    finalResultUrl = finalResultUrl.replace("?et=ESN_ET", "").replace("?ek=ESN_EK", "");
                    // EncryptUtil re-sorts the cleaned URL with the flag true. Its exact output is
                    // defined in that utility.
                    finalResultUrl = EncryptUtil.sortUrlWithKT(finalResultUrl, true);
                }
                final String finalUrl = finalResultUrl;
                // The listener is always called on the main handler, so it may touch UI directly.
                // A null listener is allowed, and the result is then dropped.
                ESNBaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSuccess(finalUrl);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String extra) {

            }

            @Override
            public void onError(final int errorCode, final String description) {
                // Errors are forwarded unchanged on the main thread as well, keeping success and
                // failure on the same thread.
                ESNBaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(errorCode, description);
                        }
                    }
                });
            }
        });
    }


    /**
     * 解析获取第三方url
     *
     * @param qzId
     * @param url      原始url
     * @param listener
     */
    public void getThridAppUrl(String qzId, String url, YYIMCallBack<String> listener) {
        // Passes a null chat id, so any ${chatid} placeholder becomes an empty string.
        getThridAppUrl(qzId, url, null, listener);
    }

    /**
     * 解析获取第三方url
     */
    public void getThridAppUrl(String qzId, final String rawUrl, String chatId, final YYIMCallBack<String> listener) {
        // The provider's QYJ token replacement runs first. The ${...} placeholders below are then
        // filled on its output.
        String url = YYIMUIProviderHandler.getInstance().getEsnApieProvider().replaceQYJToken(rawUrl);
        // A one-element array lets the anonymous callback below change the URL. Captured locals
        // must be effectively final.
        final String[] finalUrl = {url};
        // The member id is always filled. A null or empty qzId or chatId fills its placeholder
        // with an empty string.
        finalUrl[0] = finalUrl[0].replace("${memberid}", String.valueOf(UserInfoManager.getInstance().getMuserId()));
        finalUrl[0] = finalUrl[0].replace("${qzid}", TextUtils.isEmpty(qzId) ? "" : qzId);
        finalUrl[0] = finalUrl[0].replace("${chatid}", TextUtils.isEmpty(chatId) ? "" : chatId);

        // The check looks at rawUrl, not at the URL already processed. With indexOf > 0, a
        // ${esncode} at the very start does not count, and the URL is then returned without
        // fetching a code.
        if (rawUrl.indexOf("${esncode}") > 0) {
            ESNApiHandler.getInstacne().getCode(qzId, new YYIMSimpleCallBack<YYEsnTokenResult>() {

                @Override
                public void onSuccess(YYEsnTokenResult result) {
                    // A response without data puts an empty string in place of ${esncode}.
                    final String code = result.getData() != null ? result.getData().getCode() : "";
                    finalUrl[0] = finalUrl[0].replace("${esncode}", code);
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty final URL produces neither success nor error, so the
                            // listener is never called in that case.
                            if (listener != null && !TextUtils.isEmpty(finalUrl[0])) {
                                listener.onSuccess(finalUrl[0]);
                            }
                        }
                    });
                }

                @Override
                public void onError(final int errorCode, final String description) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(errorCode, description);
                            }
                        }
                    });
                }
            });
        } else {
            // With no code to fetch, the listener runs at once on the calling thread, not through
            // the main handler as in the code path.
            if (listener != null && !TextUtils.isEmpty(finalUrl[0])) {
                listener.onSuccess(finalUrl[0]);
            }
        }


    }

    /**
     * 获取第三方新接入应用，获取带code的URL
     *
     * @param esnSrcData
     * @param listener
     */
    public void getEsnUrl(final ESNSrcData esnSrcData, final YYIMCallBack<String> listener) {
        // Only THIRD_NOTICE_PC_APP notices are handled. For any other type, the listener is never
        // called.
        if (ESNNoticeDetailEnum.THIRD_NOTICE_PC_APP.getValue().equals(esnSrcData.getType_detail())) {
            // The code is requested for the notice's circle, with qz_id converted to a string.
            ESNApiHandler.getInstacne().getCode(String.valueOf(esnSrcData.getQz_id()), new YYIMCallBack<YYEsnTokenResult>() {
                @Override
                public void onSuccess(final YYEsnTokenResult result) {
                    // The note is read inside the network callback, and its callbackUrl is only
                    // checked once on the main thread.
                    final com.alibaba.fastjson.JSONObject note = esnSrcData.getNote();
                    final Map<String, String> params = new HashMap<String, String>();
                    // These two parameters are appended to callbackUrl by UrlUtils. The code is
                    // empty when the response carries no data.
                    params.put("esnclient", "mobile");
                    params.put("code", result.getData() != null ? result.getData().getCode() : "");
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty callbackUrl means the listener gets no call at all, which
                            // matches what canViewEsnDetail reports for this type.
                            if (listener != null && !TextUtils.isEmpty((CharSequence) note.get("callbackUrl"))) {
                                listener.onSuccess(UrlUtils.plusExtendUrlParam(note.get("callbackUrl").toString(), params));
                            }
                        }
                    });
                }

                @Override
                public void onProgress(int progress, String extra) {

                }

                // Errors are not passed on, so a failed request leaves the listener without any
                // callback.
                @Override
                public void onError(int errorCode, String description) {

                }
            });
        }
    }

}
