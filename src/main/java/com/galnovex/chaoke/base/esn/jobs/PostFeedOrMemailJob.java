/*
 * Sends one queued draft (feed post, mail, reply or task, chosen by mode) to the server as a
 * persisted, network-requiring job. onAdded announces it with a PostingFeedOrMemailEvent and a
 * JOB_PROGRESSING broadcast. onRun decodes the JSON-encoded parameters and URLs, uploads attached
 * files one at a time, adds the returned file ids (and for modes 15 and 16 an attachment list) to
 * the request and posts it with a refreshed access token. Success updates local records through
 * updateDB and removes the draft; a server error usually sets the draft to state 1 and broadcasts
 * JOB_FAIL_INVOKE, while code -9999 throws so the queue reruns the job.
 */
package com.galnovex.chaoke.base.esn.jobs;

import android.accounts.NetworkErrorException;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.db.DbInfo;
import com.galnovex.chaoke.base.esn.db.FeedInfo;
import com.galnovex.chaoke.base.esn.db.MailDb;
import com.galnovex.chaoke.base.esn.draft.DraftInfo;
import com.galnovex.chaoke.base.esn.events.EventFactory;
import com.galnovex.chaoke.base.esn.events.FailedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.events.PostedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.events.PostingFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.ExtraNameValuePair;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.UrlManager;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Draft;
import com.galnovex.chaoke.base.esn.vo.FileInfo;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Memail;
import com.galnovex.chaoke.base.esn.vo.TaskFile;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostFeedOrMemailJob extends Job {

    /**
     * Queue group names; the one passed in is both the job queue group and the key EventFactory
     * receives when building failure events.
     */
    public static final String GROUP_FEED = "post_feed";
    public static final String GROUP_MEMAIL = "post_memail";
    public static final String GROUP_REPLY = "post_reply";
    public static final String GROUP_TASK = "post_task";
    private String uuid;
    /**
     * Operation code: decides whether onRun treats mParams and url as JSON string lists with
     * optional file uploads, and whether the add_fids and attachmentList merging for modes 15 and
     * 16 applies.
     */
    private int mode;
    /**
     * Draft row id, used for every DraftInfo lookup and sent as the id extra in each broadcast and
     * event.
     */
    private long rowId;
    private int fileId;
    /**
     * Either a plain URL or a JSON array of URLs; for the listed modes one element is the post URL
     * and two elements are the upload URL followed by the post URL.
     */
    private String url;

    /**
     * JSON text: for the listed modes an array of one or two JSON strings (file pair lists, then
     * request pairs), otherwise a pair list directly.
     */
    private String mParams;

    /**
     * Optional callback, may be null; it is told of success before the local database is updated.
     */
    private JobListener mListener;
    /**
     * When set, it is put first in fids, and on a non-network server error the failure broadcast,
     * draft update and events are all skipped.
     */
    private String shareFileId; // 如果有分享

    private String groupName;

    /**
     * Filled during onRun with every final pair except attachment_file and attachment_image; sent
     * in place of the full list when isListHasAttachId is set.
     */
    private List<ExtraNameValuePair> valuePairs2 = new ArrayList<ExtraNameValuePair>();

    /**
     *
     * @param mode 操作类型
     * @param uuid 唯一标识
     * @param rowId _id
     */
    public PostFeedOrMemailJob(int mode, String group, String uuid, long rowId, String url, String pairs, int fileId) {
        // MID priority, runs only with network, persisted by the queue, and grouped so jobs with
        // the same group run one after another.
        super(new Params(Priority.MID).requireNetwork().persist().groupBy(group));
        groupName = group;
        this.mode = mode;
        this.uuid = uuid;
        this.rowId = rowId;
        this.url = url;
        this.fileId = fileId;
        this.mParams = pairs;
    }

    public void setShareFileId(String shareFileId) {
        this.shareFileId = shareFileId;
    }

    public void setJobListener(JobListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Called once the queue accepts the job, so the UI can show draft rowId of this mode as being
     * sent before onRun starts.
     */
    @Override
    public void onAdded() {
        EventBus.getDefault().post(new PostingFeedOrMemailEvent(mode, rowId));
        Intent intent = new Intent();
        intent.setAction("android.intent.action.JOB_PROGRESSING");
        intent.putExtra("mode", mode);
        intent.putExtra("id", rowId);
        ESNBaseApplication.getInstance().getBaseContext().sendBroadcast(intent);
    }

    @Override
    public void onRun() throws Throwable {
        List<ExtraNameValuePair> pairs = null;
        String postUrl;
        // Modes in this list may carry file uploads and JSON-encoded URL lists; every other mode
        // posts mParams as a plain pair list to url.
        if (mode == 1
                || mode == 15
                || mode == 16
                || mode == 17
                || mode == 3
                || mode == 5
                || mode == 6
                || mode == 9
                || mode == 10
                || mode == 8
                || mode == 7
                || mode == 12
                || mode == 11
                || mode == 18
                ) {//含任务相关信息
            // Both fields are first tried as JSON string arrays; the null checks below cover
            // inputs where that decode gives null.
            List<String> list = (List<String>) GsonUtils.toObject(mParams, new TypeToken<List<String>>() {
            }.getType());
            List<String> list2 = (List<String>) GsonUtils.toObject(url, new TypeToken<List<String>>() {
            }.getType());
            List<List<ExtraNameValuePair>> listFile = null;
            String fileUrl = "";
            // Two parts: the first string holds one pair list per file, the second the request
            // pairs, and the URL list gives the upload URL at index 0 and the post URL at index 1,
            // so url ["U","P"] uploads each file to U and posts to P.
            if (list != null && list.size() == 2) {// 带图片
                listFile = (List<List<ExtraNameValuePair>>) GsonUtils.toObject(list.get(0), new TypeToken<List<List<ExtraNameValuePair>>>() {
                }.getType());
                pairs = (List<ExtraNameValuePair>) GsonUtils.toObject(list.get(1), new TypeToken<List<ExtraNameValuePair>>() {
                }.getType());

                fileUrl = list2.get(0);
                postUrl = list2.get(1);
            } else {
                if (list != null) {
                    pairs = (List<ExtraNameValuePair>) GsonUtils.toObject(list.get(0), new TypeToken<List<ExtraNameValuePair>>() {
                    }.getType());
                } else {
                    pairs = (List<ExtraNameValuePair>) GsonUtils.toObject(mParams, new TypeToken<List<ExtraNameValuePair>>() {
                    }.getType());
                }

                if (list2 != null) {
                    postUrl = list2.get(0);
                } else {
                    postUrl = url;
                }
            }

            // Ids in sending order: the shared file id first, then each uploaded file's fid.
            List<String> fids = new ArrayList<String>();

            List<FileInfo> fileInfos = null;
            JSONArray array = null;
            // Only modes 15 and 16 also build a JSON attachment list from the upload results.
            if (mode == 15 || mode == 16) {
                fileInfos = new ArrayList<FileInfo>();
                array = new JSONArray();
            }
            if (shareFileId != null) {
                fids.add(shareFileId);
            }

            // Files are uploaded in order and the first failure ends the job, so the post request
            // is never sent with only some of the files.
            if (listFile != null && listFile.size() != 0) {
                for (List<ExtraNameValuePair> extraNameValuePairs : listFile) {
                    // Size is read locally from the file_upload path and stored on the returned
                    // FileInfo; it stays 0 when no such pair exists.
                    long fileLength = 0;
                    for (ExtraNameValuePair nameValuePair : extraNameValuePairs) {
                        if ("file_upload".equals(nameValuePair.getName())) {
                            fileLength = FileUtil.getFileLongSize(nameValuePair.getValue());
                            break;
                        }
                    }

                    // The token is refreshed per upload so a token renewed during the run is used
                    // for later files.
                    Jmodel<FileInfo> upModel = GsonUtils.getJmodel(UrlManager.doMultiPost(updateAccToken(fileUrl), extraNameValuePairs), FileInfo.class);
                    if (!"0".equals(upModel.getError_code())) {
                        // -9999 counts as a network failure: the throw makes the queue rerun the
                        // whole job, uploads included, because shouldReRunOnThrowable returns
                        // true.
                        if ("-9999".equals(upModel.getError_code())) {
                            throw new NetworkErrorException();
                        } else {
                            // Any other error code ends the job without a retry, passing the
                            // server's description to receivers and marking the draft.
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.JOB_FAIL_INVOKE");
                            intent.putExtra("error", upModel.getError_description());
                            intent.putExtra("id", rowId);
                            intent.putExtra("mode", mode);
                            ESNBaseApplication.getInstance().getBaseContext().sendBroadcast(intent);

                            DraftInfo.updateDraft(rowId, 1);
                            EventBus.getDefault().post(new EventFactory().getFailedEvent(groupName, uuid, mode, rowId));
                            return;
                        }
                    } else {
                        FileInfo fileInfo = upModel.getData();
                        // A success code with a non-positive fid is treated like a server error.
                        if (fileInfo.getFid() > 0) {
                            fileInfo.setFilesize(fileLength);
                            fids.add(fileInfo.getFid() + "");
                            if (mode == 15 || mode == 16) {
                                fileInfos.add(fileInfo);
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.JOB_FAIL_INVOKE");
                            intent.putExtra("error", upModel.getError_description());
                            intent.putExtra("id", rowId);
                            intent.putExtra("mode", mode);
                            ESNBaseApplication.getInstance().getBaseContext().sendBroadcast(intent);

                            DraftInfo.updateDraft(rowId, 1);
                            EventBus.getDefault().post(new EventFactory().getFailedEvent(groupName, uuid, mode, rowId));
                            return;
                        }
                    }
                }
            }

            if (pairs != null) { // 获取到请求的参数集合
                StringBuilder sb = new StringBuilder();
                // Joins ids with commas, e.g. ["7","12"] gives "7,12"; no fids pair is added when
                // there are none.
                if (fids != null && fids.size() != 0) { // 拼接文件ID
                    for (int i = 0; i < fids.size(); i++) {
                        if (i != fids.size() - 1) {
                            sb.append(fids.get(i)).append(",");
                        } else {
                            sb.append(fids.get(i));
                        }
                    }
                    pairs.add(new ExtraNameValuePair("fids", sb.toString()));
                }

                // 处理附件上传,创建任务上传附件，另判断list
                if (mode == 15 || mode == 16) {
                    // Each uploaded file becomes a TaskFile JSON object whose name is fname plus
                    // "." plus the type from its path, e.g. fname report with type pdf gives
                    // report.pdf.
                    if (fileInfos != null && fileInfos.size() != 0) {
                        for (int i = 0; i < fileInfos.size(); i++) {
                            FileInfo fileModel = fileInfos.get(i);
                            TaskFile taskFile = new TaskFile();
                            taskFile.setFid(String.valueOf(fileModel.getFid()));
                            String fileType=FileUtil.getFileType(fileModel.getPath());
                            taskFile.setFileExtension(fileType);
							taskFile.setFileKey(fileModel.getPath());
                            taskFile.setFileName(fileModel.getFname()+"."+fileType);
                            taskFile.setFileSize(String.valueOf(fileModel.getFilesize()));
                            array.put(new JSONObject(GsonUtils.toJson(taskFile)));
                        }
                    }

                    ExtraNameValuePair addFidsValue = null;
                    ExtraNameValuePair attachmentValue = null;
                    // The loop stops at the first pair named add_fids or attachmentList and merges
                    // only that one.
                    for (ExtraNameValuePair pair : pairs) {
                        if ("add_fids".equals(pair.getName())) {
                            // Ids already in add_fids follow the new ones: sb "7,12" with an
                            // add_fids of "3" gives "7,12,3".
                            if (sb.length() != 0) {
                                sb.append(",");
                            }
                            sb.append(pair.getValue());
                            addFidsValue = pair;
                            break;
                        } else if ("attachmentList".equals(pair.getName())) {
                            // attachmentList holds a JSON array; its items are appended after the
                            // new TaskFile entries.
                            JSONArray array2 = new JSONArray(pair.getValue());
                            for (int i = 0; i < array2.length(); i++) {
                                array.put(array2.get(i));
                            }
                            attachmentValue = pair;
                            break;
                        }
                    }

                    // The old pairs are removed so the merged ones added below replace them
                    // instead of appearing twice.
                    if (addFidsValue != null) {
                        pairs.remove(addFidsValue);
                    }

                    if (attachmentValue != null) {
                        pairs.remove(attachmentValue);
                    }

                    // Always sent for modes 15 and 16, as an empty string when no ids were
                    // gathered.
                    pairs.add(new ExtraNameValuePair("add_fids", sb.toString()));

                    if (array != null && array.length() > 0) {
                        pairs.add(new ExtraNameValuePair("attachmentList", array.toString()));
                    }
                }
            }

        } else {
            pairs = (List<ExtraNameValuePair>) GsonUtils.toObject(mParams, new TypeToken<List<ExtraNameValuePair>>() {
            }.getType());
            postUrl = url;
        }

        // ukey carries the job uuid so the reply can be tied back to the local record; updateDB
        // finds rows by this same uuid.
        pairs.add(new ExtraNameValuePair("ukey", uuid)); //添加唯一key，通知成功返回的数据

        boolean isListHasAttachId = false;
        for (ExtraNameValuePair pair : pairs) {
            if ("fids".equals(pair)) {
                isListHasAttachId = true;
            }

            if (!("attachment_file".equals(pair.getName())) && !("attachment_image".equals(pair.getName()))) {
                valuePairs2.add(pair);
            }

        }
        // The token is swapped in at send time, since a persisted job may run long after it was
        // queued.
        String resultStr = UrlManager.doMultiPost(updateAccToken(postUrl), pairs);

        if (isListHasAttachId) {
            resultStr = UrlManager.doMultiPost(updateAccToken(postUrl), valuePairs2);
        }

        // Only used on failure to test for the -9999 network code.
        Jmodel<Object> jmodel = GsonUtils.getJmodel(resultStr, null);
        JSONObject jsonObject = new JSONObject(resultStr);
        // A missing field reads as -1, so the reply counts as success only if error_code or code
        // is 0.
        int errorCode = jsonObject.optInt("error_code", -1);
        int code = jsonObject.optInt("code", -1);
        if (errorCode == 0 || code == 0) {
            if (mListener != null) {
                mListener.onSuccess(new PostedFeedOrMemailEvent(mode, resultStr, rowId, uuid, fileId));
            }
            // The draft is read before removeDraft because updateDB and the follow-up request
            // below need its type.
            Draft draft = DraftInfo.getDraftById(rowId);
            updateDB(resultStr, draft);
            DraftInfo.removeDraft(rowId);
            EventBus.getDefault().post(new PostedFeedOrMemailEvent(mode, resultStr, rowId, uuid, fileId));
            // 广播action
            Intent intent = new Intent();
            intent.setAction("android.intent.action.JOB_SUCCESS");
            intent.putExtra("mode", mode);
            intent.putExtra("id", rowId);
            ESNBaseApplication.getInstance().getBaseContext().sendBroadcast(intent);

            // For type 0 drafts, handled as feeds in updateDB, the new feed's detail is fetched by
            // its fid with reply=1 and its attachment info written to the local feed table.
            if (draft != null && draft.getDraftType() == 0) {
                JSONObject obj = jsonObject.optJSONObject("data");
                int fid = obj.optInt("fid");
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("fid", String.valueOf(fid)));
                params.add(new BasicNameValuePair("reply", String.valueOf(1)));
                String url = MAsyncTask.createInvokeUrl(ESNConstants.InvokeRequestCategory.AGGREGATION, ESNConstants.RequestInterface.INVOKE_AGGREGATION_DETAIL, null);
                String resultStr1 = UrlManager.doPost(url, params);
                Jmodel<FeedData> newDbModel = GsonUtils.getJmodel(resultStr1, FeedData.class);
                if ("0".equals(newDbModel.getError_code())) {
                    FeedData feedData = newDbModel.getData();
                    if (feedData != null) {
                        // 更新FeedDB内容
                        FeedInfo.updateAttachmentInfo(feedData);
                    }
                } else if ("-9999".equals(newDbModel.getError_code())) {
                    return;
                }

            }
        } else {
            // The draft is marked before the throw, then the queue reruns the job.
            if ("-9999".equals(jmodel.getError_code())) {
                DraftInfo.updateDraft(rowId, 1);

                throw new NetworkErrorException();
            } else {
                // Other errors are reported only when no shared file id is set; with one, the job
                // ends without notifying anyone or touching the draft.
                if (TextUtils.isEmpty(shareFileId)) {
                    if (mListener != null) {
                        mListener.onFailed(new FailedFeedOrMemailEvent(uuid, mode, rowId));
                    }
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.JOB_FAIL_INVOKE");
                    intent.putExtra("error", jsonObject.optString("error_description"));
                    intent.putExtra("id", rowId);
                    intent.putExtra("mode", mode);
                    ESNBaseApplication.getInstance().getBaseContext().sendBroadcast(intent);

                    DraftInfo.updateDraft(rowId, 1);
                    EventBus.getDefault().post(new FailedFeedOrMemailEvent(uuid, mode, rowId));
                }
            }
        }
    }

    /**
     * Called when the queue gives up on the job, for example after the retry limit; it acts only
     * while the draft still exists.
     */
    @Override
    protected void onCancel() {
        Draft draft = DraftInfo.getDraftById(rowId);
        if (draft != null) {
            if (mListener != null) {
                mListener.onFailed(new FailedFeedOrMemailEvent(uuid, mode, rowId));
            }

            DraftInfo.updateDraft(rowId, 1);
            EventBus.getDefault().post(new FailedFeedOrMemailEvent(uuid, mode, rowId));
        }
    }

    /**
     * Every throwable reruns the job, including parse and null-pointer errors, until the retry
     * limit is reached.
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return true;
    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }

    /**
     * Callbacks made from within onRun and onCancel, alongside the matching EventBus events.
     */
    public interface JobListener {
        void onSuccess(PostedFeedOrMemailEvent event);
        void onFailed(FailedFeedOrMemailEvent event);
    }

    /**
     * Rewrites the local row keyed by uuid with the server's ids, chosen by draft type: 0 sets the
     * real feed id and source id, 1 replaces the Memail row's id and id_ukey, 2 stores
     * data.fid.replyid with send status 0. JSON errors are caught and leave the row unchanged; a
     * null draft does nothing.
     */
    private void updateDB(String resultStr, Draft draft) {
        if (draft == null)
            return;
        switch (draft.getDraftType()) {
        case 0:
            int realFeedId;
            int feedSourceId;
            try {
                JSONObject data = new JSONObject(resultStr).optJSONObject("data");
                realFeedId = data.optInt("fid");
                feedSourceId = data.optInt("source_id");
                FeedInfo.updateFeedId(uuid, realFeedId, feedSourceId);
            } catch (JSONException e) {
            }
            break;
        case 1:
            int realId;
            try {
                JSONObject data = new JSONObject(resultStr).optJSONObject("data");
                if (data != null) {
                    realId = data.optInt("id");
                } else {
                    // A reply like {"data":42} carries no object, so the number itself is used and
                    // id and id_ukey both become 42.
                    realId = new JSONObject(resultStr).optInt("data");
                }
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", realId);
                map.put("id_ukey", realId);

                // Matches the mail row whose id_ukey still holds the uuid, then overwrites id_ukey
                // with the server id.
                MailDb.getInstance().update(Memail.class, map, "id_ukey", uuid);
            } catch (JSONException e1) {
            }
            break;
        case 2:
            int replyId;
            try {
                JSONObject data = new JSONObject(resultStr).optJSONObject("data");
                if (data != null) {
                    data = data.optJSONObject("fid");
                    replyId = data.optInt("replyid");
                    DbInfo.Reply.updateReplySendStatus(uuid, replyId, 0);
                }
            } catch (JSONException e) {
            }
            break;
        }
    }

    /**
     * Swaps in the current access token so each try uses the token current at send time. The URL
     * must contain access_token. For example, "?access_token=old&x=1" becomes
     * "?access_token=NEW&x=1"; a token with no later "&" runs to the end of the URL.
     */
    private String updateAccToken(String url){
        int start = url.indexOf("access_token");
        int end = url.indexOf("&", start);
        if (end == -1) {
            end = url.length();
        }
        String accToken = url.substring(start, end);
        // String.replace swaps every occurrence of the old token text in the URL.
        url = url.replace(accToken, "access_token=" + UserInfoManager.getInstance().getAccessToken());
        return url;
    }
}
