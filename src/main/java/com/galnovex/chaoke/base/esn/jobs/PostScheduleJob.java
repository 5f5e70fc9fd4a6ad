/*
 * Posts a schedule draft as a persisted, network-requiring job, first uploading any attachments,
 * and reports the result with EventBus events built by EventFactory from groupName and with JOB_*
 * broadcasts. mParams and url are JSON string arrays: two parameter parts mean file entries then
 * request pairs, one part means only pairs. Each file goes through FileUpLoadApiManager, the ids
 * are joined into fids, a ukey of uuid is added and the request is sent with a fresh access token.
 * Success clears the last_edit preference and removes the draft; a server error sets the draft to
 * state 1; thrown errors rerun the job up to the retry limit of 3.
 */
package com.galnovex.chaoke.base.esn.jobs;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.draft.DraftInfo;
import com.galnovex.chaoke.base.esn.events.EventFactory;
import com.galnovex.chaoke.base.esn.manager.FileUpLoadApiManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.ExtraNameValuePair;
import com.galnovex.chaoke.base.esn.task.UrlManager;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.vo.Draft;
import com.galnovex.chaoke.base.esn.vo.FileInfo;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PostScheduleJob extends Job {

    /**
     * Operation code passed through to events and broadcasts.
     */
    private final int mode;
    private final String uuid;
    private final long rowId;
    private final String url;
    /**
     * Only chooses which event classes EventFactory builds; the queue parameters set no group for
     * this job.
     */
    private String groupName;
    private String mParams;

    /**
     * Group name callers pass in for schedule posts.
     */
    public static final String GROUP_SCHEDUEL = "post_scheduel";

    public PostScheduleJob(int mode, String groupName, String uuid, long rowId, String url,
            String pairs) {
        // Persisted and network-bound like the feed job, but with no groupBy, so the queue does
        // not run these jobs one after another by group.
        super(new Params(Priority.MID).requireNetwork().persist());
        this.groupName = groupName;
        this.mode = mode;
        this.uuid = uuid;
        this.rowId = rowId;
        this.url = url;
        this.mParams = pairs;
    }

    /**
     * Tells subscribers and receivers that draft rowId is being sent as soon as the job is queued.
     */
    public void onAdded() {
        EventBus.getDefault().post(new EventFactory().getPostingEvent(groupName, mode, rowId));
        Intent intent = new Intent();
        intent.setAction("android.intent.action.JOB_PROGRESSING");
        intent.putExtra("mode", mode);
        intent.putExtra("id", rowId);
        ESNBaseApplication.getInstance().getBaseContext()
                .sendBroadcast(intent);
    }

    public void onRun() throws Throwable {

        List<String> list = (List<String>) GsonUtils.toObject(mParams,
                new TypeToken<List<String>>() {
                }.getType());
        List<String> list2 = (List<String>) GsonUtils.toObject(url, new TypeToken<List<String>>() {
        }.getType());
        List<List<ExtraNameValuePair>> listFile = null;
        List<ExtraNameValuePair> pairs = null;
        // This local url hides the field of the same name for the rest of onRun.
        String url = null;
        // Two parts means the first holds the file entries and the second the request pairs.
        if (list.size() == 2) {
            listFile = (List<List<ExtraNameValuePair>>) GsonUtils.toObject(list.get(0),
                    new TypeToken<List<List<ExtraNameValuePair>>>() {
                    }.getType());
            pairs = (List<ExtraNameValuePair>) GsonUtils.toObject(list.get(1),
                    new TypeToken<List<ExtraNameValuePair>>() {
                    }.getType());
            // After these two lines url holds the second element of the URL list.
            url = list2.get(0);
            url = list2.get(1);
        } else {
            pairs = (List<ExtraNameValuePair>) GsonUtils.toObject(list.get(0),
                    new TypeToken<List<ExtraNameValuePair>>() {
                    }.getType());
            url = list2.get(0);
        }

        List<String> fids = new ArrayList<String>();


        if (listFile != null) {
            // Each file entry is read by position: the value at index 0 is the first argument of
            // the upload call and the value at index 1 is the file key.
            for (List<ExtraNameValuePair> list3 : listFile) {
                String fileKey = list3.get(1).getValue();
                Jmodel<FileInfo> upModel = FileUpLoadApiManager.syncUpLoadFile(list3.get(0)
                        .getValue(), fileKey);
                // The first failed upload ends the job without retry, so the schedule is never
                // posted with only part of its files.
                if (upModel.getError_code().equals("0")) {// 上传附件成功，返回一个信息
                    FileInfo fileInfo = upModel.getData();
                    fids.add(fileInfo.getFid() + "");
                } else { // 上传附件失败，直接返回错误信息
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.JOB_FAIL_INVOKE");
                    intent.putExtra("error", upModel.getError_description());
                    intent.putExtra("id", rowId);
                    intent.putExtra("mode", mode);
                    ESNBaseApplication.getInstance().getBaseContext()
                            .sendBroadcast(intent);
                    DraftInfo.updateDraft(rowId, 1);
                    EventBus.getDefault().post(
                            new EventFactory().getFailedEvent(groupName, uuid, mode, rowId));
                    return;
                }

            }

        }

        if (null != pairs) { // 返回不为空,表示由网络请求,需要自行判断请求是否成功,执行回调

            StringBuilder sb = new StringBuilder();
            // Joins ids with commas, e.g. ["5","9"] gives "5,9".
            if (fids != null && fids.size() != 0) {
                for (int i = 0; i < fids.size(); i++) {

                    if (i != fids.size() - 1) {
                        sb.append(fids.get(i)).append(",");
                    } else {
                        sb.append(fids.get(i));
                    }
                }
            }
            // fids is always sent, as an empty string when there were no files.
            pairs.add(new ExtraNameValuePair("fids", sb.toString()));
            pairs.add(new ExtraNameValuePair("ukey", uuid)); // 添加唯一key，通知成功返回的数据

            // 去网络请求
            String resultStr = UrlManager
                    .doMultiPost(updateAccToken(url), pairs);
            // Success here is judged by error_code "0" only.
            Jmodel<Object> jmodel = GsonUtils.getJmodel(resultStr, Object.class);

            if ("0".equals(jmodel.getError_code())) {
                // Clears the saved last_edit text so it is not offered again after the post has
                // gone through.
                SharedPreferencesUtil.saveString(ESNBaseApplication.getContext(), "last_edit", "");
                DraftInfo.removeDraft(rowId);
                EventBus.getDefault().post(
                        new EventFactory().getPostedEvent(groupName, mode, resultStr, rowId, uuid));

                // 广播action
                Intent intent = new Intent();
                intent.setAction("android.intent.action.JOB_SUCCESS");
                intent.putExtra("mode", mode);
                intent.putExtra("id", rowId);
                ESNBaseApplication.getInstance().getBaseContext()
                        .sendBroadcast(intent);
            } else { // 操作失败,初始化数据
                Intent intent = new Intent();
                intent.setAction("android.intent.action.JOB_FAIL_INVOKE");
                intent.putExtra("error", jmodel.getError_description());
                intent.putExtra("id", rowId);
                intent.putExtra("mode", mode);
                ESNBaseApplication.getInstance().getBaseContext()
                        .sendBroadcast(intent);
                DraftInfo.updateDraft(rowId, 1);
                EventBus.getDefault().post(
                        new EventFactory().getFailedEvent(groupName, uuid, mode, rowId));
            }

        }
    }

    /**
     * Called when the queue gives up; reports failure only while the draft still exists.
     */
    @Override
    protected void onCancel() {
        Draft d = DraftInfo.getDraftById(rowId);
        if (d != null) {
            DraftInfo.updateDraft(rowId, 1);
            EventBus.getDefault().post(
                    new EventFactory().getFailedEvent(groupName, uuid, mode, rowId));
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return true;
    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }

    /**
     * Same token rewrite as in PostFeedOrMemailJob: the access_token parameter, up to the next "&"
     * or the end, is replaced with the current token.
     */
    private String updateAccToken(String url){
        int start = url.indexOf("access_token");
        int end = url.indexOf("&", start);
        if (end == -1) {
            end = url.length();
        }
        String accToken = url.substring(start, end);
        url = url.replace(accToken, "access_token=" + UserInfoManager.getInstance().getAccessToken());
        return url;
    }
}
