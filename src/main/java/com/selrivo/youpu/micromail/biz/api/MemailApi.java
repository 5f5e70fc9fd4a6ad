/*
 * Wraps the endpoints of the MESSAGE invoke category as static calls. Each request method builds a
 * map of string parameters, always including crossSpaceId, and hands it to MAsyncTask. There are
 * three callback styles. Some methods pass the caller's OnTaskListener straight through;
 * getMessageList, loadMemail and loadReplies use doGet with a CommonDataParser so their listener
 * gets an already-parsed Jmodel; the rest parse the raw response string themselves. Wherever a
 * ResultCallback2 is used, onSuccess fires only when error_code is "0", and onResponse always
 * fires afterwards. The class keeps no mutable state, so calls are independent and nothing here
 * orders their results.
 */
package com.selrivo.youpu.micromail.biz.api;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.micromail.biz.data.MemailDir;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.NewOnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.OnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.FolderNum;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Memail;
import com.galnovex.chaoke.base.esn.vo.MemailReplyInfo;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static and the class is used without an instance. Each public request method
 * starts its own request, and no method waits on or chains another request.
 */
public class MemailApi {

    /**
     * Page size for getMessageList, sent as "counts" and built once as the string "30".
     * loadReplies asks for 10 instead.
     */
    private static final String defaultCount = String.valueOf(30);

    /**
     * 获取新建站内信的地址
     */
    public static String addMessageUrl(int crossSpaceQzId) {
        // Only builds and returns an address; no request is sent here. The cross-space id is
        // folded into the URL by createInvokeUrlWithCrossQzId rather than put in a parameter map.
        return MAsyncTask.createInvokeUrlWithCrossQzId(InvokeRequestCategory.MESSAGE,
                RequestInterface.INVOKE_MESSAGE_ADDMESSAGE, crossSpaceQzId, null);
    }

    public static String editMessageUrl(int crossSpaceQzId) {
        // Same construction as addMessageUrl, differing only in the INVOKE_MESSAGE_EDITMESSAGE
        // interface; nothing is sent.
        return MAsyncTask.createInvokeUrlWithCrossQzId(InvokeRequestCategory.MESSAGE,
                RequestInterface.INVOKE_MESSAGE_EDITMESSAGE, crossSpaceQzId, null);
    }

    public static String repeaterUrl(int crossSpaceQzId) {
        // Same construction again, for the INVOKE_MESSAGE_REPEATER interface; the caller decides
        // what to do with the returned string.
        return MAsyncTask.createInvokeUrlWithCrossQzId(InvokeRequestCategory.MESSAGE,
                RequestInterface.INVOKE_MESSAGE_REPEATER, crossSpaceQzId, null);
    }

    /**
     * 获取消息各文件夹的信息
     *
     * @param crossSpaceQzId
     * @param callback
     */
    public static void getFolderNum(int crossSpaceQzId, final ResultCallback2<FolderNum> callback) {
        // The map carries only crossSpaceId. No access_token is added here, whereas
        // getMessageList, the String form of removeMessages, recoverMessages and markMessages do
        // add one.
        Map<String, String> params = new HashMap<>();
        params.put("crossSpaceId", String.valueOf(crossSpaceQzId));
        MAsyncTask.invokeApi(InvokeRequestCategory.MESSAGE, RequestInterface.INVOKE_MESSAGE_FOLDERNUM, params,
                new OnTaskListener() {

                    @Override
                    public void onPreExecute(TaskMessage message, RequestInterface action) {

                    }

                    @Override
                    public void onPostExecute(TaskMessage message, RequestInterface action, final String resultStr) {
                        // JSON parsing is moved onto the shared pool instead of running on the
                        // thread that delivered onPostExecute. The parsed result is then posted to
                        // the handler from getMainHandler, so both callbacks run on that handler's
                        // thread.
                        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Naming FolderNum.class as the data type is what makes the cast
                                // of getData() below valid on success. Changing the type here
                                // means changing that cast too.
                                final Jmodel modelResult = GsonUtils.getJmodel(resultStr, FolderNum.class);
                                ESNBaseApplication.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success is the literal string "0". Writing the check as
                                        // "0".equals(...) makes a null error_code count as failure
                                        // instead of throwing. A non-zero code skips onSuccess but
                                        // still reaches onResponse.
                                        if ("0".equals(modelResult.getError_code())) {
                                            FolderNum result = (FolderNum) modelResult.getData();
                                            if (callback != null) {
                                                callback.onSuccess(result);
                                            }
                                        }
                                        // onResponse runs for every parsed response, and after
                                        // onSuccess when both fire. Callers that need failure
                                        // handling must inspect error_code here, because a failure
                                        // only ever arrives through this call.
                                        if (callback != null) {
                                            callback.onResponse(modelResult);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
    }

    public static void getMessageList(int crossSpaceQzId, String history, String searchList, String begin, String end,
                                      int folderset, int requestCodeType, final ResultCallback2<List<Memail>> callback) {
        // The access token is read from UserInfoManager each time the method is called, so a token
        // change takes effect on the next page request.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", UserInfoManager.getInstance().getAccessToken());
        params.put("type", history);
        params.put("search", searchList);
        // begin is sent as maxTime and end as minTime, so begin is the upper time bound of the
        // page. The same begin value also seeds the TaskMessage id below.
        params.put("maxTime", begin);
        params.put("minTime", end);
        // counts is always the fixed page size, so a caller cannot ask for a different page length
        // through this method.
        params.put("counts", defaultCount);
        params.put("crossSpaceId", String.valueOf(crossSpaceQzId));
        // A folderset of 0 leaves folderId out of the request entirely. Any other value is sent as
        // its decimal string, so folderset 5 becomes folderId=5.
        if (folderset != 0) {
            params.put("folderId", String.valueOf(folderset));
        }

        // TaskMessage 中的 id 会存储 后续请求 begin参数
        TaskMessage taskMessage = new TaskMessage(Integer.valueOf(begin), searchList);
        // requestCodeType is forwarded unchanged into NewRequestModel; this method neither checks
        // nor interprets it.
        NewRequestModel request = new NewRequestModel(taskMessage, InvokeRequestCategory.MESSAGE,
                RequestInterface.INVOKE_MESSAGE_GETMESSAGETLISTBYPAGE, params, requestCodeType);
        // The anonymous TypeToken subclass keeps the full List<Memail> type available at runtime,
        // so the parser can build a list of Memail. A plain List.class would lose the element
        // type.
        CommonDataParser parser = new CommonDataParser(new TypeToken<List<Memail>>() {
        }.getType());
        // With a parser supplied, doGet gives onPostExecute an Object that is cast to Jmodel. This
        // listener therefore does no parsing and no thread hop of its own, unlike the raw-string
        // handlers further down.
        MAsyncTask.doGet(request, parser, new MAsyncTask.NewOnTaskListener() {

            @Override
            public void onPreExecute(TaskMessage message, RequestInterface action) {

            }


            @Override
            public void onPostExecute(TaskMessage message, RequestInterface action, Object responseModel) {
                // The cast to Jmodel assumes CommonDataParser produced one. Passing a different
                // parser to doGet above would break it.
                handleResult(message, action, (Jmodel) responseModel);
            }

            // A plain helper method on the anonymous listener, reached only through onPostExecute.
            // The unchecked cast to List<Memail> depends on the TypeToken given to the parser.
            public void handleResult(TaskMessage message, RequestInterface action, Jmodel modelResult) {
                if ("0".equals(modelResult.getError_code())) {
                    List<Memail> result = (List<Memail>) modelResult.getData();
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }
                if (callback != null) {
                    callback.onResponse(modelResult);
                }
            }


        });
    }

    public static void removeMessages(int crossSpaceQzId, List<Integer> ids, final ResultCallback2 callback2) {
        // Joins the ids with commas and no spaces or trailing separator. For example, [3, 7, 9]
        // becomes "3,7,9" and an empty list becomes "". A null list throws at ids.size().
        StringBuilder sb = new StringBuilder();
        int size = ids.size();
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(ids.get(i));
        }
        // The joined string goes through the String overload, so the access token, the parameters
        // and the callback handling all live in one place.
        removeMessages(crossSpaceQzId, sb.toString(), callback2);
    }

    public static void removeMessages(int crossSpaceQzId, int page, String ids, final ResultCallback2 callback2) {
        // Delegates straight to the String overload with the same ids and callback; page is not
        // put into any request parameter.
        removeMessages(crossSpaceQzId, ids, callback2);
    }

    public static void removeMessages(int crossSpaceQzId, String ids, final ResultCallback2 callback2) {
        // The access token is read at call time and sent together with the ids string exactly as
        // given.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", UserInfoManager.getInstance().getAccessToken());
        params.put("ids", ids);
        params.put("crossSpaceId", String.valueOf(crossSpaceQzId));
        MAsyncTask.invokeApi(InvokeRequestCategory.MESSAGE, RequestInterface.INVOKE_MESSAGE_REMOVEMESSAGE, params, new OnTaskListener() {

            @Override
            public void onPreExecute(TaskMessage message, RequestInterface action) {

            }

            @Override
            public void onPostExecute(TaskMessage message, RequestInterface action, String resultStr) {
                // This handler parses inline in onPostExecute, with no pool or main-handler hop,
                // so the callbacks run on whatever thread delivers onPostExecute. No data type is
                // given to getJmodel, and onSuccess receives the whole Jmodel rather than a cast
                // getData() value.
                Jmodel modelResult = GsonUtils.getJmodel(resultStr, null);
                if ("0".equals(modelResult.getError_code())) {
                    if (callback2 != null) {
                        callback2.onSuccess(modelResult);
                    }
                }
                if (callback2 != null) {
                    callback2.onResponse(modelResult);
                }
            }
        });
    }

    /**
     * 彻底删除站内信
     *
     * @param crossSpaceQzId
     * @param ids
     * @param listener
     */
    public static void deleteMessages(int crossSpaceQzId, String ids, final OnTaskListener listener) {
        // The ids string is sent unchanged and no access_token is added. The caller's listener
        // gets the raw response string, so it must parse it and check error_code itself.
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);
        params.put("crossSpaceId", String.valueOf(crossSpaceQzId));
        MAsyncTask.invokeApi(InvokeRequestCategory.MESSAGE, RequestInterface.INVOKE_MESSAGE_DELETEMESSAGE, params, listener);
    }

    /**
     * 彻底删除站内信
     *
     * @param crossSpaceQzId
     * @param ids
     * @param message
     * @param listener
     */
    public static void deleteMessages(int crossSpaceQzId, String ids, TaskMessage message, final OnTaskListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);
        params.put("crossSpaceId", String.valueOf(crossSpaceQzId));
        // The caller's TaskMessage is passed to invokeApi together with the request. This is the
        // only difference from the overload above.
        MAsyncTask.invokeApi(message, InvokeRequestCategory.MESSAGE, RequestInterface.INVOKE_MESSAGE_DELETEMESSAGE,
                params, listener);
    }

    public static void deleteMessages(int crossSpaceQzId, List<Integer> ids, final OnTaskListener listener) {
        // Same comma join as removeMessages. For example, [12, 40] becomes "12,40".
        StringBuilder sb = new StringBuilder();
        int size = ids.size();
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(ids.get(i));
        }
        Map<String, String> params = new HashMap<>();
        params.put("ids", sb.toString());
        params.put("crossSpaceId", String.valueOf(crossSpaceQzId));
        // The original List<Integer> object, not the joined string, is wrapped in TaskMessage(0,
        // ids) and handed to invokeApi with the request.
        MAsyncTask.invokeApi(new TaskMessage(0, ids), InvokeRequestCategory.MESSAGE,
                RequestInterface.INVOKE_MESSAGE_DELETEMESSAGE, params, listener);
    }

    /**
     * email取消
     */
    public static void cancelMessages(int crossSpaceQzId, String ids, final OnTaskListener listener) {
        // Sends to INVOKE_MESSAGE_CANCLE with the ids string unchanged and no access_token. The
        // raw response goes to the caller's listener.
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);
        params.put("crossSpaceId", String.valueOf(crossSpaceQzId));
        MAsyncTask.invokeApi(InvokeRequestCategory.MESSAGE, RequestInterface.INVOKE_MESSAGE_CANCLE, params, listener);
    }

    /**
     * 取消站内信
     *
     * @param crossSpaceQzId
     * @param ids
     * @param message
     * @param listener
     */
    public static void cancelMessages(int crossSpaceQzId, String ids, TaskMessage message, final OnTaskListener listener) {
        Map<String, String> params = new HashMap<>();
        // Like the overload above, except that the caller's TaskMessage is passed on to invokeApi.
        params.put("ids", ids);
        params.put("crossSpaceId", String.valueOf(crossSpaceQzId));
        MAsyncTask.invokeApi(message, InvokeRequestCategory.MESSAGE, RequestInterface.INVOKE_MESSAGE_CANCLE, params,
                listener);
    }

    /**
     * 取消站内信
     *
     * @param crossSpaceQzId
     * @param ids
     * @param listener
     */
    public static void cancelMessages(int crossSpaceQzId, List<Integer> ids, final OnTaskListener listener) {
        // Joins the ids with commas, as the other list overloads do. For example, [1] gives "1",
        // with no separator added.
        StringBuilder sb = new StringBuilder();
        int size = ids.size();
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(ids.get(i));
        }
        Map<String, String> params = new HashMap<>();
        params.put("ids", sb.toString());
        params.put("crossSpaceId", String.valueOf(crossSpaceQzId));
        // As in deleteMessages, the unjoined id list rides in TaskMessage(0, ids), while the
        // joined string goes out as the ids parameter.
        MAsyncTask.invokeApi(new TaskMessage(0, ids), InvokeRequestCategory.MESSAGE, RequestInterface.INVOKE_MESSAGE_CANCLE,
                params, listener);
    }

    /**
     * 恢复站内信
     *
     * @param crossSpaceQzId
     * @param ids
     * @param callback
     */
    public static void cancelMessages(int crossSpaceQzId, List<Integer> ids, final ResultCallback2 callback) {

        // Unlike the listener-based cancelMessages overloads, this one joins the ids and sends
        // them through recoverMessages. The request therefore goes to
        // INVOKE_MESSAGE_RECOVERMESSAGE, with an access token and the ResultCallback2 handling.
        StringBuilder sb = new StringBuilder();
        int size = ids.size();
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(ids.get(i));
        }
        // For example, [5, 6] arrives here as "5,6", and recoverMessages is given that string.
        recoverMessages(crossSpaceQzId, sb.toString(), callback);
    }

    /**
     * 恢复站内信
     *
     * @param crossSpaceQzId
     * @param ids
     * @param callback
     */
    public static void recoverMessages(int crossSpaceQzId, String ids, final ResultCallback2 callback) {
        // Of the id-based calls, only recover, the String form of remove and mark add the access
        // token. Delete and cancel do not.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", UserInfoManager.getInstance().getAccessToken());
        params.put("ids", ids);
        params.put("crossSpaceId", String.valueOf(crossSpaceQzId));
        MAsyncTask.invokeApi(InvokeRequestCategory.MESSAGE, RequestInterface.INVOKE_MESSAGE_RECOVERMESSAGE, params,
                new OnTaskListener() {

                    @Override
                    public void onPreExecute(TaskMessage message, RequestInterface action) {

                    }

                    @Override
                    public void onPostExecute(TaskMessage message, RequestInterface action, final String resultStr) {
                        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Parsed without a data type. On success the whole Jmodel is
                                // handed to onSuccess, so callers read any payload from it
                                // themselves.
                                final Jmodel modelResult = GsonUtils.getJmodel(resultStr, null);
                                ESNBaseApplication.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ("0".equals(modelResult.getError_code())) {
                                            if (callback != null) {
                                                callback.onSuccess(modelResult);
                                            }
                                        }
                                        if (callback != null) {
                                            callback.onResponse(modelResult);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /**
     * 标记一个或多个邮件为读或未读
     *
     * @param crossSpaceQzId
     * @param ids
     * @param mark
     * @param listener
     */
    public static void markMessages(int crossSpaceQzId, String ids, int mark, OnTaskListener listener) {
        // mark is sent as its decimal string, so mark 1 becomes "1". This method does not check
        // its range, and the caller's listener handles the raw response.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", UserInfoManager.getInstance().getAccessToken());
        params.put("ids", ids);
        params.put("mark", String.valueOf(mark));
        params.put("crossSpaceId", String.valueOf(crossSpaceQzId));
        MAsyncTask.invokeApi(InvokeRequestCategory.MESSAGE, RequestInterface.INVOKE_MESSAGE_READMESSAGE, params,
                listener);
    }

    /**
     * 提醒一个消息
     *
     * @param crossSpaceQzId
     * @param id
     * @param time
     * @param note
     */
    public static void remindMessage(int crossSpaceQzId, String id, String time, String note,
                                     final ResultCallback2 callback) {
        // id, time and note are sent exactly as given, and this method does no formatting or
        // validation of them. A HashMap accepts null values, so a null note is stored rather than
        // rejected here.
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("time", time);
        params.put("note", note);
        params.put("crossSpaceId", String.valueOf(crossSpaceQzId));
        MAsyncTask.invokeApi(InvokeRequestCategory.MESSAGE, RequestInterface.INVOKE_MESSAGE_REMINDMESSAGE, params,
                new OnTaskListener() {

                    @Override
                    public void onPreExecute(TaskMessage message, RequestInterface action) {

                    }

                    @Override
                    public void onPostExecute(TaskMessage message, RequestInterface action, final String resultStr) {
                        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // The same pool-then-main-handler sequence as recoverMessages,
                                // with the whole Jmodel passed to onSuccess when error_code is
                                // "0".
                                final Jmodel modelResult = GsonUtils.getJmodel(resultStr, null);
                                ESNBaseApplication.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ("0".equals(modelResult.getError_code())) {
                                            if (callback != null) {
                                                callback.onSuccess(modelResult);
                                            }
                                        }
                                        if (callback != null) {
                                            callback.onResponse(modelResult);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /**
     * 设置邮件为免打扰
     *
     * @param crossSpaceQzId
     * @param memailIds
     * @param needChange     是否要更新
     * @param callback
     */
    public static void setDisturb(int crossSpaceQzId, String memailIds, boolean isDisturb, boolean needChange, final ResultCallback2 callback) {
        // memailIds is sent under the singular key "id", not "ids", and this method applies no
        // separator convention to it.
        Map<String, String> params = new HashMap<>();
        params.put("id", memailIds);
        // The boolean becomes the string flag disturbstates: true sends "1" and false sends "0".
        // Exactly one of the two values is always sent.
        if (isDisturb) {
            params.put("disturbstates", "1");
        } else {
            params.put("disturbstates", "0");
        }
        params.put("crossSpaceId", String.valueOf(crossSpaceQzId));
        // needChange is not a request parameter. It only travels with the request as the payload
        // of TaskMessage(0, needChange).
        MAsyncTask.invokeApi(new TaskMessage(0, needChange), InvokeRequestCategory.MESSAGE,
                RequestInterface.INVOKE_MESSAGE_IS_DISTURB_STATE, params, new OnTaskListener() {

                    @Override
                    public void onPreExecute(TaskMessage message, RequestInterface action) {

                    }

                    @Override
                    public void onPostExecute(TaskMessage message, RequestInterface action, final String resultStr) {
                        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                final Jmodel modelResult = GsonUtils.getJmodel(resultStr, null);
                                ESNBaseApplication.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ("0".equals(modelResult.getError_code())) {
                                            if (callback != null) {
                                                callback.onSuccess(modelResult);
                                            }
                                        }
                                        if (callback != null) {
                                            callback.onResponse(modelResult);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /**
     * 获取邮件信息
     *
     * @param message
     * @param crossSpaceQzId
     * @param id
     * @param isNeedReply
     * @param listener
     */
    public static void loadMemail(TaskMessage message, int crossSpaceQzId, String id, String isNeedReply, int codeType, final NewOnTaskListener listener) {
        // The caller supplies the TaskMessage, the code type and the NewOnTaskListener.
        // isNeedReply is sent unchanged as need_reply.
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("need_reply", isNeedReply);
        params.put("crossSpaceId", String.valueOf(crossSpaceQzId));
        NewRequestModel request = new NewRequestModel(message, InvokeRequestCategory.MESSAGE,
                RequestInterface.INVOKE_MESSAGE_MESSAGEINFO, params, codeType);
        // Memail.class tells the parser what type the data holds, so the listener's Jmodel carries
        // a parsed Memail on success rather than a raw string.
        CommonDataParser parser = new CommonDataParser(Memail.class);
        MAsyncTask.doGet(request, parser, listener);
    }

    public static void getMessageInfo(int crossSpaceQzId, String id, final OnTaskListener listener) {

        // Hits the same INVOKE_MESSAGE_MESSAGEINFO interface as loadMemail, but through invokeApi
        // without need_reply. The listener therefore gets the raw response string and must parse
        // it itself.
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("crossSpaceId", String.valueOf(crossSpaceQzId));
        MAsyncTask.invokeApi(InvokeRequestCategory.MESSAGE, RequestInterface.INVOKE_MESSAGE_MESSAGEINFO, params,
                listener);

    }

    /**
     * 删除回复
     *
     * @param crossSpaceQzId
     * @param rid
     * @param resultCallback
     */
    public static void deleteReply(int crossSpaceQzId, String rid, final ResultCallback2 resultCallback) {
        // rid is sent both as a parameter and, converted to an int, as the TaskMessage id.
        Map<String, String> params = new HashMap<>();
        params.put("rid", rid);
        params.put("crossSpaceId", String.valueOf(crossSpaceQzId));

        // Integer.valueOf(rid) throws NumberFormatException before any request when rid is null or
        // not a decimal int. For example, "42" gives TaskMessage id 42, while "r42" throws.
        MAsyncTask.invokeApi(new TaskMessage(Integer.valueOf(rid), null), InvokeRequestCategory.MESSAGE,
                RequestInterface.INVOKE_MESSAGE_DELETEMESSAGEREPLY, params, new OnTaskListener() {

                    @Override
                    public void onPreExecute(TaskMessage message, RequestInterface action) {

                    }

                    @Override
                    public void onPostExecute(TaskMessage message, RequestInterface action, final String resultStr) {
                        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // The pattern matches the folder operations: parse on the pool,
                                // then post to the main handler. onSuccess gets the whole Jmodel
                                // when error_code is "0".
                                final Jmodel modelResult = GsonUtils.getJmodel(resultStr, null);
                                ESNBaseApplication.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ("0".equals(modelResult.getError_code())) {
                                            if (resultCallback != null) {
                                                resultCallback.onSuccess(modelResult);
                                            }
                                        }
                                        if (resultCallback != null) {
                                            resultCallback.onResponse(modelResult);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });

    }

    /**
     * 获取回复列表
     *
     * @param crossSpaceQzId
     * @param mid
     * @param isRefresh
     * @param callback
     */
    public static void loadReplies(int crossSpaceQzId, String mid, boolean isRefresh, long max_time, long min_time,
                                    final ResultCallback2<MemailReplyInfo> callback) {
        // A null mid makes the whole method a no-op. No request is made and neither callback
        // fires, so a caller waiting on onResponse will never hear back.
        if (mid != null) {
            HashMap<String, String> param = new HashMap<>();
            param.put("id", mid);
            // Both time bounds go out as decimal strings of longs. For example, max_time 0 and
            // min_time 0 are sent as "0" and "0", and this method gives 0 no special handling.
            param.put("max_time", String.valueOf(max_time));
            param.put("min_time", String.valueOf(min_time));
            // Replies are requested ten at a time. This is a literal here and does not share the
            // defaultCount used by getMessageList.
            param.put("count", String.valueOf(10));
            param.put("crossSpaceId", String.valueOf(crossSpaceQzId));
            // mid and isRefresh are packed into a Bundle that rides in TaskMessage(0, data). They
            // travel with the request; isRefresh is not sent to the server.
            Bundle data = new Bundle();
            data.putString("mid", mid);
            data.putBoolean("isRefresh", isRefresh);
            // The request code type is fixed at 2 here, whereas getMessageList and loadMemail take
            // theirs from the caller.
            NewRequestModel request = new NewRequestModel(new TaskMessage(0, data), InvokeRequestCategory.MESSAGE,
                    RequestInterface.INVOKE_MESSAGE_GET_REPLY_LIST, param, 2);
            // MemailReplyInfo.class makes the parsed data a single MemailReplyInfo, which
            // handleResult casts on success.
            CommonDataParser parser = new CommonDataParser(MemailReplyInfo.class);
            MAsyncTask.doGet(request, parser, new MAsyncTask.NewOnTaskListener() {

                @Override
                public void onPreExecute(TaskMessage message, RequestInterface action) {

                }


                @Override
                public void onPostExecute(TaskMessage message, RequestInterface action, Object responseModel) {
                    handleResult(message, action, (Jmodel) responseModel);
                }

                // The same onSuccess-then-onResponse order as getMessageList, on the thread that
                // calls onPostExecute. No pool or main-handler hop is added.
                public void handleResult(TaskMessage message, RequestInterface action, Jmodel modelResult) {
                    if ("0".equals(modelResult.getError_code())) {
                        MemailReplyInfo result = (MemailReplyInfo) modelResult.getData();
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                    if (callback != null) {
                        callback.onResponse(modelResult);
                    }
                }
            });
        }
    }

    /**
     * 获取目录列表
     *
     * @param crossSpaceQzId
     */
    public static void getDirList(int crossSpaceQzId, final ResultCallback2 callback) {

        // Only crossSpaceId is sent; the directory list is scoped by that id alone.
        HashMap<String, String> param = new HashMap<>();
        param.put("crossSpaceId", String.valueOf(crossSpaceQzId));
        MAsyncTask.invokeApi(InvokeRequestCategory.MESSAGE, RequestInterface.INVOKE_MESSAGE_GET_DIR_LIST, param, new OnTaskListener() {
                    @Override
                    public void onPreExecute(TaskMessage message, RequestInterface action) {

                    }

                    @Override
                    public void onPostExecute(TaskMessage message, RequestInterface action, final String resultStr) {
                        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // The TypeToken keeps List<MemailDir> available at runtime for
                                // Gson, so getData() below holds a typed list rather than generic
                                // maps.
                                final Jmodel modelResult = GsonUtils.getJmodel(resultStr, new TypeToken<List<MemailDir>>() {
                                }.getType());
                                ESNBaseApplication.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ("0".equals(modelResult.getError_code())) {
                                            // The unchecked cast is only as good as the type
                                            // passed to getJmodel. The raw ResultCallback2 means
                                            // onSuccess receives the list without compile-time
                                            // checks.
                                            List<MemailDir> result = (List<MemailDir>) modelResult.getData();
                                            if (callback != null) {
                                                callback.onSuccess(result);
                                            }
                                        }
                                        if (callback != null) {
                                            callback.onResponse(modelResult);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });

    }

    /**
     * 创建目录
     *
     * @param crossSpaceQzId
     * @param dir_name
     */
    public static void createDir(int crossSpaceQzId, String dir_name, final ResultCallback2 callback) {

        // The folder name is sent under the key "name", whereas renameDir sends its new name under
        // "dir_name". Each call must use its own key.
        HashMap<String, String> param = new HashMap<>();
        param.put("name", dir_name);
        param.put("crossSpaceId", String.valueOf(crossSpaceQzId));
        MAsyncTask.invokeApi(InvokeRequestCategory.MESSAGE, RequestInterface.INVOKE_MESSAGE_CREATE_DIR, param, new OnTaskListener() {
            @Override
            public void onPreExecute(TaskMessage message, RequestInterface action) {

            }

            @Override
            public void onPostExecute(TaskMessage message, RequestInterface action, final String resultStr) {
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // On success the callback gets the whole Jmodel; no created-folder object
                        // is extracted here.
                        final Jmodel modelResult = GsonUtils.getJmodel(resultStr, null);
                        ESNBaseApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if ("0".equals(modelResult.getError_code())) {
                                    if (callback != null) {
                                        callback.onSuccess(modelResult);
                                    }
                                }
                                if (callback != null) {
                                    callback.onResponse(modelResult);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 重命名
     *
     * @param crossSpaceQzId
     * @param dir_id
     * @param dirName
     * @param callback
     */
    public static void renameDir(int crossSpaceQzId, int dir_id, String dirName, final ResultCallback2 callback) {

        HashMap<String, String> param = new HashMap<>();
        // dir_id is sent as its decimal string, so dir_id 8 becomes "8", together with the new
        // name exactly as given.
        param.put("dir_id", String.valueOf(dir_id));
        param.put("dir_name", dirName);
        param.put("crossSpaceId", String.valueOf(crossSpaceQzId));
        MAsyncTask.invokeApi(InvokeRequestCategory.MESSAGE, RequestInterface.INVOKE_MESSAGE_RENAME_DIR, param, new OnTaskListener() {
            @Override
            public void onPreExecute(TaskMessage message, RequestInterface action) {

            }

            @Override
            public void onPostExecute(TaskMessage message, RequestInterface action, final String resultStr) {
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final Jmodel modelResult = GsonUtils.getJmodel(resultStr, null);
                        ESNBaseApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if ("0".equals(modelResult.getError_code())) {
                                    if (callback != null) {
                                        callback.onSuccess(modelResult);
                                    }
                                }
                                if (callback != null) {
                                    callback.onResponse(modelResult);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 删除文件夹
     *
     * @param crossSpaceQzId
     * @param dir_id
     * @param callback
     */
    public static void deleteDir(int crossSpaceQzId, int dir_id, final ResultCallback2 callback) {

        HashMap<String, String> param = new HashMap<>();
        // Only the folder id and crossSpaceId are sent. This method does not check whether
        // messages still live in the folder.
        param.put("dir_id", String.valueOf(dir_id));
        param.put("crossSpaceId", String.valueOf(crossSpaceQzId));
        MAsyncTask.invokeApi(InvokeRequestCategory.MESSAGE, RequestInterface.INVOKE_MESSAGE_DEL_DIR, param, new OnTaskListener() {
            @Override
            public void onPreExecute(TaskMessage message, RequestInterface action) {

            }

            @Override
            public void onPostExecute(TaskMessage message, RequestInterface action, final String resultStr) {
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final Jmodel modelResult = GsonUtils.getJmodel(resultStr, null);
                        ESNBaseApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if ("0".equals(modelResult.getError_code())) {
                                    if (callback != null) {
                                        callback.onSuccess(modelResult);
                                    }
                                }
                                if (callback != null) {
                                    callback.onResponse(modelResult);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 重新排序文件夹
     *
     * @param crossSpaceQzId
     * @param idsStr
     * @param callback
     */
    public static void reorderDir(int crossSpaceQzId, String idsStr, final ResultCallback2 callback) {

        HashMap<String, String> param = new HashMap<>();
        // idsStr is sent unchanged as ids_str. This method does no joining or validation, so the
        // caller must build the order string in the form the server expects.
        param.put("ids_str", idsStr);
        param.put("crossSpaceId", String.valueOf(crossSpaceQzId));
        MAsyncTask.invokeApi(InvokeRequestCategory.MESSAGE, RequestInterface.INVOKE_MESSAGE_REORDER_DIR, param, new OnTaskListener() {
            @Override
            public void onPreExecute(TaskMessage message, RequestInterface action) {

            }

            @Override
            public void onPostExecute(TaskMessage message, RequestInterface action, final String resultStr) {
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final Jmodel modelResult = GsonUtils.getJmodel(resultStr, null);
                        ESNBaseApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if ("0".equals(modelResult.getError_code())) {
                                    if (callback != null) {
                                        callback.onSuccess(modelResult);
                                    }
                                }
                                if (callback != null) {
                                    callback.onResponse(modelResult);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 移动到指定位置
     */
    public static void moveToDir(int crossSpaceId, String ids, int dirId, String dirName, final ResultCallback2<Memail> callback) {
        // ids is sent unchanged and dirId as its decimal string. dirName is not put into the
        // parameters.
        HashMap<String, String> param = new HashMap<>();
        param.put("ids", ids);
        param.put("dir_id", String.valueOf(dirId));
        param.put("crossSpaceId", String.valueOf(crossSpaceId));
        MAsyncTask.invokeApi(InvokeRequestCategory.MESSAGE, RequestInterface.INVOKE_MESSAGE_MOVE_TO_DIR, param, new OnTaskListener() {
            @Override
            public void onPreExecute(TaskMessage message, RequestInterface action) {

            }

            @Override
            public void onPostExecute(TaskMessage message, RequestInterface action, final String resultStr) {
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // This is the only folder call that asks getJmodel for typed data.
                        // Memail.class makes getData() a single Memail, which is what the typed
                        // ResultCallback2<Memail> expects.
                        final Jmodel modelResult = GsonUtils.getJmodel(resultStr, Memail.class);
                        ESNBaseApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if ("0".equals(modelResult.getError_code())) {
                                    // The cast matches the Memail.class given to getJmodel above.
                                    // If those two disagree, onSuccess throws ClassCastException
                                    // on the main handler.
                                    Memail memail = (Memail) modelResult.getData();
                                    if (callback != null) {
                                        callback.onSuccess(memail);
                                    }
                                }
                                if (callback != null) {
                                    callback.onResponse(modelResult);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

}
