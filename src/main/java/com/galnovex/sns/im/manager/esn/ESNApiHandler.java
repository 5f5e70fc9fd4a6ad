/*
 * Sends ESN server requests for IM notices and writes the outcomes back into local chat message
 * rows. The pending-state queries go through one ESNRestHandler. On success, each returned item is
 * matched by list position to a message id and its esn_pending_state column is updated. One batch
 * change notification is then sent before the caller's callback runs. Accept and refuse actions go
 * through MAsyncTask.invokeApi and treat error code "0" plus a fixed set of other codes as
 * success; some also update the single message row. The member paid status is cached in
 * preferences under a per-user key that isFreeVersion reads back.
 */
package com.galnovex.sns.im.manager.esn;

import android.content.ContentValues;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CalenderUtil;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.vo.BaseListResBean;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.NewScheduleData;
import com.galnovex.netlibrary.HttpParam;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.GidMemberId;
import com.galnovex.sns.im.entity.esn.ImAppRespBean;
import com.galnovex.sns.im.entity.esn.YYEsnGroupHonourPower;
import com.galnovex.sns.im.entity.esn.YYEsnGroupInfos;
import com.galnovex.sns.im.entity.esn.YYEsnHonourPower;
import com.galnovex.sns.im.entity.esn.YYEsnPaidStatus;
import com.galnovex.sns.im.entity.esn.YYEsnPendingResult;
import com.galnovex.sns.im.entity.esn.YYEsnTokenResult;
import com.galnovex.sns.im.entity.esnnotify.ESNSrcData;
import com.galnovex.sns.im.manager.ESNNoticeDetailEnum;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ESNApiHandler {
    /**
     * Created once in the private constructor. Every pending-state query, token call and
     * honour-power call in this class delegates to this one handler.
     */
    private ESNRestHandler esnRestHandler;
    /**
     * Assigned in the static initializer when the class loads, so getInstacne returns the same
     * non-null object to every caller.
     */
    private static ESNApiHandler instacne;
    //付费版本
    public static final String IS_MEMBER_PAID_FREE = "is_member_paid_free";

    /**
     * Returns the single shared instance. Because the constructor is private, no other instance
     * can exist.
     */
    public static ESNApiHandler getInstacne() {
        return instacne;
    }

    static {
        // Eager creation at class load, so no lazy creation or locking is needed in getInstacne.
        instacne = new ESNApiHandler();
    }

    /**
     * Builds the REST delegate that backs the query and pass-through methods.
     */
    private ESNApiHandler() {
        esnRestHandler = new ESNRestHandler();
    }

    /**
     * Asks the server for the states of space-apply notices, then writes each state into the
     * message whose id is at the same index in pids. pids must not be null, because onSuccess
     * iterates it without a check. States are stored exactly as the server returns them.
     */
    public void getPendingQzApplyNew(final List<String> pids,String qzId, List<Integer> states, final YYIMCallBack<YYEsnPendingResult> yyimCallBack) {
        esnRestHandler.getPendingQzApplyNew(qzId, states, new YYIMCallBack<YYEsnPendingResult>() {
            @Override
            public void onSuccess(final YYEsnPendingResult yyEsnPendingResult) {
                // Positional matching. With three pids and a list of two items, pids 0 and 1 get
                // items 0 and 1, and pid 2 is left unchanged. A null list means no row is written.
                for (int i = 0; i < pids.size(); i++) {
                    String pid = pids.get(i);
                    ContentValues updateValues = new ContentValues();
                    if(null!=yyEsnPendingResult.getList()&&yyEsnPendingResult.getList().size()>i){
                        updateValues.put("esn_pending_state", yyEsnPendingResult.getList().get(i).getPendingState());
                        YYIMChatDBUtil.updateMessage(pid, updateValues, false);
                    }
                }
                // Fires once after the loop, even when no row was updated, so observers always
                // refresh after a successful query.
                YYIMDBNotifier.getInstance().notifyMessageBatchPendingStateChange();
                // The caller's callback is optional. When it is present, it receives the
                // unmodified server result after the database writes.
                if (yyimCallBack != null) {
                    yyimCallBack.onSuccess(yyEsnPendingResult);
                }
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(i, s);
                }
            }
        });
    }

    /**
     * Same flow as getPendingQzApplyNew, but for schedule invites. actorId is forwarded to the
     * REST query, and states are written by position without remapping.
     */
    public void getPendingScheduleInvite(final List<String> pids, String qzId,List<Integer> states,String actorId,final YYIMCallBack<YYEsnPendingResult> yyimCallBack) {
        esnRestHandler.getPendingScheduleInvite(qzId, states,actorId, new YYIMCallBack<YYEsnPendingResult>() {
            @Override
            public void onSuccess(final YYEsnPendingResult yyEsnPendingResult) {
                for (int i = 0; i < pids.size(); i++) {
                    String pid = pids.get(i);
                    ContentValues updateValues = new ContentValues();
                    if(null!=yyEsnPendingResult.getList()&&yyEsnPendingResult.getList().size()>i){
                        updateValues.put("esn_pending_state", yyEsnPendingResult.getList().get(i).getPendingState());
                        YYIMChatDBUtil.updateMessage(pid, updateValues, false);
                    }
                }
                YYIMDBNotifier.getInstance().notifyMessageBatchPendingStateChange();
                if (yyimCallBack != null) {
                    yyimCallBack.onSuccess(yyEsnPendingResult);
                }
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(i, s);
                }
            }
        });
    }

    /**
     * Same positional write-back for calendar-share invites. Here ContentValues is built only for
     * indexes that have a matching server item.
     */
    public void getPendingCalendarShareInvite(final List<String> pids, String qzId,List<Integer> states,final YYIMCallBack<YYEsnPendingResult> yyimCallBack) {
        esnRestHandler.getPendingCalendarShareInvite(qzId, states, new YYIMCallBack<YYEsnPendingResult>() {
            @Override
            public void onSuccess(final YYEsnPendingResult yyEsnPendingResult) {
                for (int i = 0; i < pids.size(); i++) {
                    String pid = pids.get(i);
                    if(null!=yyEsnPendingResult.getList()&&yyEsnPendingResult.getList().size()>i){
                        ContentValues updateValues = new ContentValues();
                        updateValues.put("esn_pending_state", yyEsnPendingResult.getList().get(i).getPendingState());
                        YYIMChatDBUtil.updateMessage(pid, updateValues, false);
                    }
                }
                YYIMDBNotifier.getInstance().notifyMessageBatchPendingStateChange();

                if (yyimCallBack != null) {
                    yyimCallBack.onSuccess(yyEsnPendingResult);
                }
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(i, s);
                }
            }
        });
    }


    /**
     * Queries group-apply states for a list of group and member id pairs. Unlike the other query
     * methods, it tolerates a null pids list and then writes nothing. typeDetails is read at the
     * same index as pids, so it must hold an entry for every pid that has a matching server item.
     */
    public void getPendingGroupApplyNew(final List<String> pids, String qzId,List<GidMemberId> list,final List<String> typeDetails,final YYIMCallBack<YYEsnPendingResult> yyimCallBack) {
        esnRestHandler.getPendingGroupApplyNew(qzId, list, new YYIMCallBack<YYEsnPendingResult>() {
            @Override
            public void onSuccess(final YYEsnPendingResult yyEsnPendingResult) {
                if(null!=pids) {
                    for (int i = 0; i < pids.size(); i++) {
                        String pid = pids.get(i);
                        ContentValues updateValues = new ContentValues();
                        if(null!=yyEsnPendingResult.getList()&&yyEsnPendingResult.getList().size()>i) {
                            int pendingState= yyEsnPendingResult.getList().get(i).getPendingState();
                            // Only the two group-apply notice types are remapped; other types keep
                            // the raw server value. Example: a raw state of 2 becomes 1, -1
                            // becomes 2, and 0 or any other value becomes 0.
                            if(ESNNoticeDetailEnum.GROUP_APPLY.getValue().equals(typeDetails.get(i))||ESNNoticeDetailEnum.GROUP_NEW_APPLY.getValue().equals(typeDetails.get(i))){
                                if(pendingState==1||pendingState==2||pendingState==3){
                                    pendingState=1;
                                }else{
                                    if(pendingState==-1){
                                        pendingState=2;
                                    }else{
                                        pendingState=0;
                                    }
                                }
                            }
                            updateValues.put("esn_pending_state", pendingState);
                            YYIMChatDBUtil.updateMessage(pid, updateValues, false);
                        }
                    }
                }
                // Sent even when pids was null and nothing was written.
                YYIMDBNotifier.getInstance().notifyMessageBatchPendingStateChange();

                if (yyimCallBack != null) {
                    yyimCallBack.onSuccess(yyEsnPendingResult);
                }
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(i, s);
                }
            }
        });
    }

    /**
     * Same remapping as getPendingGroupApplyNew, but for group invites queried by state list. Here
     * pids is iterated without a null check, and typeDetails must line up with it by index.
     */
    public void getPendingGroupInvite(final List<String> pids,String qzId, List<Integer> states, final List<String> typeDetails, final YYIMCallBack<YYEsnPendingResult> yyimCallBack) {
        esnRestHandler.getPendingGroupInvite(qzId, states,new YYIMCallBack<YYEsnPendingResult>() {
            @Override
            public void onSuccess(final YYEsnPendingResult yyEsnPendingResult) {
                for (int i = 0; i < pids.size(); i++) {
                    String pid = pids.get(i);
                    ContentValues updateValues = new ContentValues();
                    if(null!=yyEsnPendingResult.getList()&&yyEsnPendingResult.getList().size()>i) {
                        int pendingState= yyEsnPendingResult.getList().get(i).getPendingState();
                        // A raw state of 1, 2 or 3 collapses to 1, -1 becomes 2, and anything else
                        // becomes 0. The remapping applies only when the notice detail type is
                        // GROUP_APPLY or GROUP_NEW_APPLY.
                        if(ESNNoticeDetailEnum.GROUP_APPLY.getValue().equals(typeDetails.get(i))||ESNNoticeDetailEnum.GROUP_NEW_APPLY.getValue().equals(typeDetails.get(i))){
                            if(pendingState==1||pendingState==2||pendingState==3){
                                pendingState=1;
                            }else{
                                if(pendingState==-1){
                                    pendingState=2;
                                }else{
                                    pendingState=0;
                                }
                            }
                        }
                        updateValues.put("esn_pending_state", pendingState);
                        YYIMChatDBUtil.updateMessage(pid, updateValues, false);
                    }
                }
                YYIMDBNotifier.getInstance().notifyMessageBatchPendingStateChange();

                if (yyimCallBack != null) {
                    yyimCallBack.onSuccess(yyEsnPendingResult);
                }
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(i, s);
                }
            }
        });
    }

    /**
     * 获得待办标签请求
     */
    public void getPendingTagRequestApprove(final List<String> pids, String qzId,List<Integer> states,final YYIMCallBack<YYEsnPendingResult> yyimCallBack) {
        // Tag-approval requests use the plain positional write-back, with no state remapping.
        esnRestHandler.getPendingTagRequestApprove(qzId, states, new YYIMCallBack<YYEsnPendingResult>() {
            @Override
            public void onSuccess(final YYEsnPendingResult yyEsnPendingResult) {
                for (int i = 0; i < pids.size(); i++) {
                    String pid = pids.get(i);
                    ContentValues updateValues = new ContentValues();
                    if(null!=yyEsnPendingResult.getList()&&yyEsnPendingResult.getList().size()>i){
                        updateValues.put("esn_pending_state", yyEsnPendingResult.getList().get(i).getPendingState());
                        YYIMChatDBUtil.updateMessage(pid, updateValues, false);
                    }
                }
                YYIMDBNotifier.getInstance().notifyMessageBatchPendingStateChange();

                if (yyimCallBack != null) {
                    yyimCallBack.onSuccess(yyEsnPendingResult);
                }
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(i, s);
                }
            }
        });
    }


    /**
     * Answers a schedule share invite. share_id comes from the notice's from_id, member_id is the
     * current user, and type is 1 to agree or 0 to refuse. On a success code, the message row gets
     * state 1 for agree or 2 for refuse, and a single-message notification is sent.
     */
    public void acceptOrRefuseScheduleInviteShare(final String pid, final ESNSrcData esnSrcData, final boolean agree, final YYResultCallBack yyResultCallBack) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("share_id", String.valueOf(esnSrcData.getFrom_id()));
        params.put("member_id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
        params.put("type", String.valueOf(agree ? 1 : 0));

        MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0, esnSrcData),
                ESNConstants.InvokeRequestCategory.NEW_SCHEDULE,
                ESNConstants.RequestInterface.INVOKE_SCHEDULE_AGREE_OR_REFUSE_SHARE_TO_OTHER, params, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String result) {
                        try {
                            // Parsed without a data class; only the error code of the resulting
                            // Jmodel is used here.
                            Jmodel jmodel = GsonUtils.getJmodel(result, null);
                            // "0" and the five listed codes all count as success for updating the
                            // row. The same code set is repeated in the other accept and refuse
                            // methods, so a change here should be made in all of them.
                            if ("0".equals(jmodel.getError_code()) || "26009".equals(jmodel.getError_code())
                                    || "26010".equals(jmodel.getError_code()) || "26011".equals(jmodel.getError_code())
                                    || "26012".equals(jmodel.getError_code()) || "28001".equals(jmodel.getError_code())) {
                                ContentValues updateValues = new ContentValues();
                                updateValues.put("esn_pending_state", agree ? 1 : 2);
                                YYIMChatDBUtil.updateMessage(pid, updateValues, false);
                                YYIMDBNotifier.getInstance().notifyMessageSinglePendingStateChange();
                            }
                            // The callback receives the Jmodel whatever its error code, so callers
                            // must inspect the code themselves. Any exception in parsing or in the
                            // update is caught and dropped, and then neither the row nor the
                            // callback is touched.
                            if (yyResultCallBack != null) {
                                yyResultCallBack.onCallback(jmodel);
                            }
                        } catch (Exception e) {
                        }

                    }
                });
    }

    /**
     * Answers a single schedule invite by scheduleId. It takes no caller callback, so the outcome
     * is visible only through the updated message row and the single pending-state notification.
     */
    public void acceptOrRefuseScheduleInvite(final String pid, final ESNSrcData notice, final boolean accept) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("scheduleId", String.valueOf(notice.getFrom_id()));
        params.put("member_id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
        params.put("type", String.valueOf(accept ? 1 : 0));


        MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0, notice),
                ESNConstants.InvokeRequestCategory.NEW_SCHEDULE,
                ESNConstants.RequestInterface.INVOKE_SCHEDULE_INVITE_SINGLE, params, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String result) {
                        try {
                            Jmodel jmodel = GsonUtils.getJmodel(result, null);
                            if ("0".equals(jmodel.getError_code()) || "26009".equals(jmodel.getError_code())
                                    || "26010".equals(jmodel.getError_code()) || "26011".equals(jmodel.getError_code())
                                    || "26012".equals(jmodel.getError_code()) || "28001".equals(jmodel.getError_code())) {

                                // Only an acceptance that carries source data copies the schedule
                                // into the device calendar. A refusal, or a notice without source
                                // data, skips this step.
                                if (accept && notice.getSrcData() != null) {
                                    NewScheduleData data = new NewScheduleData();
                                    data.setTitle(notice.getSrcData().getTitle());
                                    data.setAddr(notice.getSrcData().getAddress());
                                    data.setStart_time(notice.getSrcData().getStarttime());
                                    data.setEnd_time(notice.getSrcData().getEndtime());
                                    data.setId(notice.getFrom_id());
                                    // The per-user preference "sync_phone_" plus the user id
                                    // defaults to true, so the calendar write happens unless the
                                    // user has turned it off.
                                    if (SharedPreferencesUtil.getBoolean(YYIMChat.getInstance().getAppContext(), "sync_phone_" + UserInfoManager.getInstance().getMuserId(), true)) {
                                        CalenderUtil.insertOrUpdateSchedule(data);
                                    }
                                }
                                // The pending state is written whether or not the calendar sync
                                // ran: 1 for accept, 2 for refuse.
                                ContentValues updateValues = new ContentValues();
                                updateValues.put("esn_pending_state", accept ? 1 : 2);
                                YYIMChatDBUtil.updateMessage(pid, updateValues, false);
                                YYIMDBNotifier.getInstance().notifyMessageSinglePendingStateChange();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * 同意加入空间申请
     */
    public void acceptSpaceApply(int applyId, int memberId, final YYResultCallBack yyResultCallBack) {
        // Sends apply_id and member_id to accept a space join request. No message row is changed
        // here, only the caller is informed.
        Map<String, String> params = new HashMap<String, String>();
        params.put("apply_id", String.valueOf(applyId));
        params.put("member_id", String.valueOf(memberId));
        // Uses the overload without a TaskMessage. Unlike the schedule methods, this listener has
        // no try/catch around parsing.
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER,
                ESNConstants.RequestInterface.INVOKE_USER_ACCEPT_SPACE_APPLY, params, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {

                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String result) {
                        Jmodel jmodel = GsonUtils.getJmodel(result, null);
                        if ("0".equals(jmodel.getError_code()) || "26009".equals(jmodel.getError_code())
                                || "26010".equals(jmodel.getError_code()) || "26011".equals(jmodel.getError_code())
                                || "26012".equals(jmodel.getError_code()) || "28001".equals(jmodel.getError_code())) {
                            // On a success code the caller gets onSuccess with an empty string and
                            // then onCallback. On any other code only onCallback is called.
                            if (yyResultCallBack != null) {
                                yyResultCallBack.onSuccess("");
                            }
                        }
                        if (yyResultCallBack != null) {
                            yyResultCallBack.onCallback(jmodel);
                        }
                    }
                });
    }

    /**
     * Refuses a space join request, with the same parameters and callback order as
     * acceptSpaceApply. It passes an explicit null TaskMessage and writes nothing locally.
     */
    public void refuseSpaceApply(int applyId, int memberId, final YYResultCallBack yyResultCallBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("apply_id", String.valueOf(applyId));
        params.put("member_id", String.valueOf(memberId));
        MAsyncTask.invokeApi(null,
                ESNConstants.InvokeRequestCategory.USER,
                ESNConstants.RequestInterface.INVOKE_USER_REFUSE_SPACE_APPLY, params, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {

                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String result) {
                        Jmodel jmodel = GsonUtils.getJmodel(result, null);
                        if ("0".equals(jmodel.getError_code()) || "26009".equals(jmodel.getError_code())
                                || "26010".equals(jmodel.getError_code()) || "26011".equals(jmodel.getError_code())
                                || "26012".equals(jmodel.getError_code()) || "28001".equals(jmodel.getError_code())) {
                            if (yyResultCallBack != null) {
                                yyResultCallBack.onSuccess("");
                            }
                        }
                        if (yyResultCallBack != null) {
                            yyResultCallBack.onCallback(jmodel);
                        }
                    }
                });
    }

    /**
     * Approves a tag request identified by the notice's from_id, sent as ability_id. Only
     * acceptance exists here, so the row is always set to state 1 on a success code.
     */
    public void acceptTagApprove(final String pid, final ESNSrcData data, final YYResultCallBack yyResultCallBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ability_id", String.valueOf(data.getFrom_id()));
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER,
                ESNConstants.RequestInterface.INVOKE_USER_TAG_ACCEPT_APPROVE, params, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {

                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String result) {
                        Jmodel jmodel = GsonUtils.getJmodel(result, null);
                        if ("0".equals(jmodel.getError_code()) || "26009".equals(jmodel.getError_code())
                                || "26010".equals(jmodel.getError_code()) || "26011".equals(jmodel.getError_code())
                                || "26012".equals(jmodel.getError_code()) || "28001".equals(jmodel.getError_code())) {
                            ContentValues updateValues = new ContentValues();
                            updateValues.put("esn_pending_state", 1);
                            YYIMChatDBUtil.updateMessage(pid, updateValues, false);
                            YYIMDBNotifier.getInstance().notifyMessageSinglePendingStateChange();
                        }

                        // This repeats the same success check so that the row is updated and the
                        // notification is sent before onSuccess reaches the caller. onCallback
                        // then follows for every code.
                        if ("0".equals(jmodel.getError_code()) || "26009".equals(jmodel.getError_code())
                                || "26010".equals(jmodel.getError_code()) || "26011".equals(jmodel.getError_code())
                                || "26012".equals(jmodel.getError_code()) || "28001".equals(jmodel.getError_code())) {
                            if (yyResultCallBack != null) {
                                yyResultCallBack.onSuccess("");
                            }
                        }
                        if (yyResultCallBack != null) {
                            yyResultCallBack.onCallback(jmodel);
                        }
                    }
                });
    }

    /**
     * Fetches update info for groups. gids is sent as one request parameter in whatever format the
     * caller built. Parsing and the callback are moved onto the shared thread pool, so
     * yyimCallBack runs on a pool thread.
     */
    public void getGroupUpdateInfos(String gids, final YYIMCallBack<YYEsnGroupInfos> yyimCallBack) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("gids", gids);
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.GROUP,
                ESNConstants.RequestInterface.INVOKE_GET_GROUP_UPDATE_INFOS, param,
                new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {

                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, final String result) {
                        try {
                            // The try covers only handing the Runnable to the executor. An
                            // exception thrown while parsing inside run is not caught by this
                            // block.
                            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    YYEsnGroupInfos yyEsnGroupInfos = JSON.parseObject(result, YYEsnGroupInfos.class);
                                    // A null parse result or any error code other than "0" is
                                    // reported as onError with code -1 and the localized team-info
                                    // error text.
                                    if (yyEsnGroupInfos != null && "0".equals(yyEsnGroupInfos.getError_code())) {
                                        if (yyimCallBack != null) {
                                            yyimCallBack.onSuccess(yyEsnGroupInfos);
                                        }
                                    } else {
                                        if (yyimCallBack != null) {
                                            yyimCallBack.onError(-1, YYIMChat.getInstance().getAppContext().getString(R.string.im_get_teaminfo_error));
                                        }
                                    }
                                }
                            });

                        } catch (Exception e) {
                            if (yyimCallBack != null) {
                                yyimCallBack.onError(-1, YYIMChat.getInstance().getAppContext().getString(R.string.im_get_teaminfo_error));
                            }
                        }
                    }
                });
    }

    /**
     * Loads one feed by id, sent as fid. The caller's onPreExecute is forwarded before the
     * request. The result is parsed with FeedData as the data type.
     */
    public void getFeedDetailInfo(int feed_id, final YYResultCallBack<FeedData> yyResultBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("fid", String.valueOf(feed_id));
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.FEED,
                ESNConstants.RequestInterface.INVOKE_FEED_GET_FEED_IN_QZ_BY_ID, params, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
                        if (yyResultBack != null) {
                            yyResultBack.onPreExecute();
                        }
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String result) {
                        Jmodel jmodel = GsonUtils.getJmodel(result, FeedData.class);
                        // onSuccess receives the FeedData only when the error code is "0".
                        // onCallback follows for every response, so on success the caller is
                        // called twice.
                        if ("0".equals(jmodel.getError_code())) {
                            FeedData data= (FeedData) jmodel.getData();
                            if (yyResultBack != null){
                                yyResultBack.onSuccess(data);
                            }
                        }
                        if (yyResultBack != null){
                            yyResultBack.onCallback(jmodel);
                        }
                    }
                });
    }

    /**
     * 获取 token 码
     */
    public void getCode(String s, YYIMCallBack<YYEsnTokenResult> yyimCallBack){
        // Pure pass-through to the REST handler; the callback is handed over unchanged.
        esnRestHandler.getCode(s, yyimCallBack);
    }

    /**
     * 获得荣誉权限
     */
    public void getHonorPower(String s, YYIMCallBack<YYEsnHonourPower> yyimCallBack){
        // Pure pass-through; nothing is cached or written locally.
        esnRestHandler.getHonorPower(s, yyimCallBack);
    }

    public void getGroupHonorPower(String s, YYIMCallBack<YYEsnGroupHonourPower> yyimCallBack){
        // A value of -1 means no qz id was extracted from s. In that case the lookup is done by
        // group using the original string; otherwise it is done by the numeric qz id, converted
        // back to text.
        int qzid = JUMPHelper.getQzid(s);
        if (qzid == -1){
            esnRestHandler.getHonorPowerByGroup(s, yyimCallBack);
        }else {
            esnRestHandler.getHonorPowerByQz(String.valueOf(qzid), yyimCallBack);
        }
    }

    /**
     * Refreshes the paid flag for the current user and stores it for isFreeVersion. It has no
     * caller callback. Errors fall through to the default YYIMSimpleCallBack handling, and the
     * stored value is then left as it was.
     */
    public void getMemberPaidStatus(){
        esnRestHandler.getMemberPaidStatus(new YYIMSimpleCallBack<YYEsnPaidStatus>(){
            @Override
            public void onSuccess(YYEsnPaidStatus temp) {
                super.onSuccess(temp);
                // Stores "free" as paid status not equal to 1. Example: a status of 1 stores
                // false, while 0 or any other value stores true. The key is the constant followed
                // by the user id, so each user has a separate flag.
                YYIMPreferenceConfig.getInstance().setBoolean(IS_MEMBER_PAID_FREE + UserInfoManager.getInstance().getMuserId(), temp.getData().getIsPaidStatus() != 1);
            }
        });
    }

    /**
     * 是否是免费版本
     */
    public boolean isFreeVersion(){
        // Reads the flag written by getMemberPaidStatus. Until that call has succeeded for this
        // user, the default false is returned, so the user is treated as not on the free version.
        return YYIMPreferenceConfig.getInstance().getBoolean(IS_MEMBER_PAID_FREE + UserInfoManager.getInstance().getMuserId(), false);
    }

    /**
     * Requests the IM app list for a space as crossSpaceId. String.valueOf turns a null spaceId
     * into the text "null". callbackInUiThread is passed to every ResultUtil notification, so one
     * flag decides the thread for all callback events.
     */
    public void getImAppList(String spaceId, boolean callbackInUiThread, ExecCallback<BaseListResBean<ImAppRespBean>> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("crossSpaceId", String.valueOf(spaceId));
        HttpParam httparam = new HttpParam(UrlConsts.GET_IM_APP_LIST, params, null);
        // Force refresh is set while the policy below is CACHE_OR_NET, and no progress dialog is
        // shown for this background load.
        httparam.setForceRefresh(true);
        httparam.setShowDialog(false);

        HttpManager.doPostAsync(httparam, HttpManager.RequestPolicy.CACHE_OR_NET, new IHttpNewCallback() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                // A null HttpResult is reported as an empty result. For that call the callback is
                // cast to ResultCallback, so the object passed in must implement that type.
                if (httpResult == null) {
                    ResultUtil.notifyEmptyResult(callbackInUiThread, (ResultCallback) callback);
                } else {
                    // The anonymous TypeToken keeps the generic element type, so Gson builds
                    // ImAppRespBean items instead of untyped maps.
                    BaseListResBean<ImAppRespBean> baseResBean = GsonUtils.toObject(httpResult.getResult(), new TypeToken<BaseListResBean<ImAppRespBean>>() {
                    }.getType());
                    ResultUtil.notifyResult(baseResBean, callbackInUiThread, callback);
                }
            }

            @Override
            public void onError(HttpExceptionResult httpExceptionResult) {
                // HTTP failures are passed through ResultUtil as they are, with no retry or local
                // fallback here.
                ResultUtil.notifyHttpError(httpExceptionResult, callbackInUiThread, callback);
            }

            @Override
            public void onStartRequest() {
                // Request start is reported as the caller's pre-execute event on the chosen
                // thread.
                ResultUtil.notifyPreExecute(callbackInUiThread, callback);
            }
        });
    }
}
