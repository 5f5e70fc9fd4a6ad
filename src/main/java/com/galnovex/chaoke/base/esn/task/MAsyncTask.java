/*
 * Builds HTTP requests and runs each one as an AsyncTask on a shared cached thread pool, then
 * hands the raw or parsed response to a listener on the main thread. The static factories build a
 * URL from a prefix, category and action. They append shared fields (vercode, language, agent_id
 * and, for a signed-in user, access_token, qz_id and appType), write the static mPolicyType, and
 * then call one of the two execute methods. doInBackground turns the task's fields into a request
 * model for HttpDispatchManager. onPostExecute closes any loading dialog, posts AppUpdateEvent for
 * some error codes and then calls the listener. The createInvokeUrl helpers only return URL
 * strings and start no request.
 */
package com.galnovex.chaoke.base.esn.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galnovex.chaoke.base.AppResourceIds;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.events.AppUpdateEvent;
import com.galnovex.chaoke.base.esn.http.HttpDispatchManager;
import com.galnovex.chaoke.base.esn.http.IDataParser;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.LanguageUtil;
import com.galnovex.chaoke.base.esn.view.RoundProgressBar;
import com.galnovex.chaoke.base.esn.vo.http.AbsRequestModel;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;
import com.galnovex.chaoke.base.esn.vo.http.OldRequestModel;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * AsyncTask whose input is the request pairs, whose progress is an Integer sent to the round
 * progress bar, and whose result is the response body as a String.
 */
@Deprecated
public class MAsyncTask extends AsyncTask<NameValuePair, Integer, String> implements
        ProgressOutHttpEntity.ProgressListener {

    /**
     * Typed callback used by the NewRequestModel paths; T is what the IDataParser returns, or the
     * raw String when no parser is given.
     */
    public interface NewOnTaskListener<T> {

        /**
         * Called from onPreExecute on the main thread, before any network work starts.
         */
        public void onPreExecute(final TaskMessage msg, final ESNConstants.RequestInterface method);

        /**
         * Called only when the task was not cancelled and the response is non-empty; with a parser
         * it arrives later, through the main handler.
         */
        public void onPostExecute(final TaskMessage msg, final ESNConstants.RequestInterface method, final T response);
    }

    /**
     * Callback for the older factory methods; it always receives the unparsed response string.
     */
    @Deprecated
    public interface OnTaskListener {

        public void onPreExecute(final TaskMessage msg, final ESNConstants.RequestInterface method);

        /**
         * Skipped when the task is cancelled or the response is null or empty, so a failed request
         * gives no call here.
         */
        public void onPostExecute(final TaskMessage msg, final ESNConstants.RequestInterface method, final String response);
    }

    /**
     * Immutable tag passed back unchanged to both callbacks, which lets one listener tell its
     * concurrent requests apart.
     */
    public static class TaskMessage {

        /**
         * 消息标志
         */
        public final int what;
        /**
         * 网络任务产生时的关联数据
         */
        public final Object obj;

        /**
         * Create the <code>Message</code> instance.
         *
         * @param what 消息的标志
         * @param obj  关联的数据对象
         */
        public TaskMessage(final int what, final Object obj) {
            this.what = what;
            this.obj = obj;
        }
    }

    public static final int LIST_SIZE_MAX = 100;
    public static final int LIST_SIZE_THIRTY = 30;
    public static final int LIST_SIZE_TWENTY = 20;
    public static final int LIST_SIZE_MIDDLE = 50;
    public static final int LIST_SIZE_MIN = 10;

    /**
     * Names worker threads "ESNAsyncTask #1", "#2" and so on; the AtomicInteger keeps the numbers
     * unique when threads are created concurrently.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ESNAsyncTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * Cached pool: it creates threads on demand and reuses idle ones, so tasks started through
     * executeOnExecutor run in parallel rather than on AsyncTask's serial default.
     */
    private static final ExecutorService executorService = Executors.newCachedThreadPool(sThreadFactory);

    private TaskMessage msg;

    /**
     * Passed back to the listeners; it is null for plain doGet and doPost calls.
     */
    private ESNConstants.RequestInterface action;

    /**
     * Target URL for the old-style paths; it stays null when the task was built from a
     * NewRequestModel.
     */
    private String url;

    /**
     * Query parameters; doInBackground reads them only on the GET path, and getUrl prints them.
     */
    private Map<String, String> urlParams;

    /**
     * Optional parser; when set, onPostExecute parses the response on a background thread before
     * calling mNewTaskListener.
     */
    private IDataParser mDataParser;

    private OnTaskListener mListener;

    private NameValuePair[] mPostParams;
    private boolean isPost;
    /**
     * True for multipart requests; together with a non-null context it also makes onPreExecute
     * show the loading dialog.
     */
    private boolean isMulti;
    /**
     * Static and shared by every task. Each factory writes it just before creating its task, and
     * each task copies it when it is constructed.
     */
    private static int mPolicyType;
    /**
     * The field initializer runs right after super() and before the constructor body, so each task
     * keeps whatever value the most recent factory call wrote to mPolicyType.
     */
    private final int mTaskPolicyType = mPolicyType;
    public static final String FROMAT_JSON = "json";
    /**
     * Read by the factories when they build parameters; the old-style constructors write it again
     * from ESNConstants.VERCODE.
     */
    private static String vercode = ESNConstants.VERCODE;

    /**
     * Created only in onPreExecute, and only when isMulti is true and context is non-null.
     */
    private Dialog progressDialog;

    /**
     * Reference into the loading dialog's layout, set by createLoadingDialog; it stays null when
     * no dialog was shown, and onProgressUpdate then does nothing.
     */
    private RoundProgressBar mRoundProgressBar1;

    private Context context;
    /**
     * When non-null, doInBackground sends this model instead of building one, and getUrl reports
     * its request path.
     */
    private NewRequestModel mRequsetModel;
    private NewOnTaskListener mNewTaskListener;

    /**
     * Leaves context null, so no loading dialog appears for tasks built here.
     */
    protected MAsyncTask(TaskMessage msg, ESNConstants.RequestInterface action, String url, Map<String, String> urlParams,
                         boolean isPost, boolean isMulti, OnTaskListener listener) {
        super();
        this.msg = msg;
        this.action = action;
        this.url = url;
        this.urlParams = urlParams;
        this.isPost = isPost;
        this.isMulti = isMulti;
        this.mListener = listener;
        vercode = ESNConstants.VERCODE;
    }

    /**
     * The context is kept only to show the loading dialog; passing null behaves like the
     * constructor above.
     */
    protected MAsyncTask(TaskMessage msg, ESNConstants.RequestInterface action, String url, Map<String, String> urlParams,
                         boolean isPost, boolean isMulti, OnTaskListener listener, Context context) {
        this(msg, action, url, urlParams, isPost, isMulti, listener);
        this.context = context;
    }

    /**
     * Takes msg, method and both flags from the model; url and urlParams stay null, and vercode is
     * not refreshed on this path.
     */
    private MAsyncTask(NewRequestModel model, IDataParser dataParser, NewOnTaskListener newTaskListener) {
        super();
        mRequsetModel = model;
        msg = model.getMsg();
        action = model.getMethod();
        mDataParser = dataParser;
        isPost = model.getmIsPost();
        isMulti = model.getmIsMuti();
        mNewTaskListener = newTaskListener;
    }

    /**
     * Convenience overloads: isMulti defaults to false, msg to null and the policy type to 2.
     */
    @Deprecated
    public static MAsyncTask actionApi(RequestInterface action, boolean isPost,
                                       OnTaskListener listener, final List<NameValuePair> params, int policyType) {
        return actionApi(action, isPost, false, listener, params, policyType);
    }

    @Deprecated
    public static MAsyncTask actionApi(RequestInterface action, boolean isPost,
                                       OnTaskListener listener, final List<NameValuePair> params) {
        return actionApi(action, isPost, false, listener, params, 2);
    }

    @Deprecated
    public static MAsyncTask actionApi(RequestInterface action, boolean isPost, boolean isMulti,
                                       OnTaskListener listener, final List<NameValuePair> params, int policyType) {
        return actionApi(null, action, isPost, isMulti, listener, params, policyType);
    }

    @Deprecated
    public static MAsyncTask actionApi(RequestInterface action, boolean isPost, boolean isMulti,
                                       OnTaskListener listener, final List<NameValuePair> params) {
        return actionApi(null, action, isPost, isMulti, listener, params, 2);
    }

    @Deprecated
    public static MAsyncTask actionApi(final TaskMessage msg, RequestInterface action, boolean isPost, boolean isMulti,
                                       OnTaskListener listener, final List<NameValuePair> params) {
        return actionApi(msg, action, isPost, isMulti, listener, params, 2);
    }

    /**
     * Sends a POST to ESNConstants.URL_IM with "act" set to the action value in the URL
     * parameters. The caller's list gains extra pairs here, so it must be a modifiable list; a
     * fixed-size one would throw UnsupportedOperationException.
     */
    @Deprecated
    public static MAsyncTask actionApi(final TaskMessage msg, RequestInterface action, boolean isPost, boolean isMulti,
                                       OnTaskListener listener, final List<NameValuePair> params, int policyType) {
        Map<String, String> serviceParams = new HashMap<String, String>();
        serviceParams.put("act", action.getValue());
        // The empty branch means that when either the qz id or the user id is -1, the three
        // credential fields are left out and only vercode, language and agent_id are appended.
        if (UserInfoManager.getInstance().getQzId() == -1 || UserInfoManager.getInstance().getMuserId() == -1) {
        } else {
            params.add(new BasicNameValuePair("access_token", String.valueOf(UserInfoManager.getInstance().getAccessToken())));
            params.add(new BasicNameValuePair("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId())));
            params.add(new BasicNameValuePair("appType", ESNUrlConstants.APP_TYPE));
        }
        params.add(new BasicNameValuePair("vercode", vercode));
        params.add(new BasicNameValuePair("language", LanguageUtil.getLanguageString()));
        params.add(new BasicNameValuePair("agent_id", "uspace"));
        // Must run before execute constructs the task, because the constructor copies the static
        // value into mTaskPolicyType.
        mPolicyType = policyType;
        return execute(msg, action, ESNConstants.URL_IM, serviceParams, isPost, isMulti, listener, params.toArray(new NameValuePair[0]));
    }

    @Deprecated
    public static MAsyncTask actionApi(final TaskMessage msg, final InvokeRequestCategory category, RequestInterface action, boolean isPost, boolean isMulti,
                                       OnTaskListener listener, final List<NameValuePair> params) {
        return actionApi(msg, category, action, isPost, isMulti, listener, params, 2);
    }

    /**
     * POST to URL_INVOKE + category + "/" + action + ".json"; for a category value "user" and an
     * action value "get" the path ends in "user/get.json".
     */
    @Deprecated
    public static MAsyncTask actionApi(final TaskMessage msg, final InvokeRequestCategory category, RequestInterface action, boolean isPost, boolean isMulti,
                                       OnTaskListener listener, final List<NameValuePair> params, int policyType) {
        StringBuilder builder = new StringBuilder();
        builder.append(ESNConstants.URL_INVOKE).append(category.getValue()).
                append("/").append(action.getValue()).append(".").append(FROMAT_JSON);
        if (UserInfoManager.getInstance().getQzId() == -1 || UserInfoManager.getInstance().getMuserId() == -1) {
        } else {
            params.add(new BasicNameValuePair("access_token", String.valueOf(UserInfoManager.getInstance().getAccessToken())));
            params.add(new BasicNameValuePair("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId())));
            params.add(new BasicNameValuePair("appType", ESNUrlConstants.APP_TYPE));
        }
        params.add(new BasicNameValuePair("vercode", vercode));
        params.add(new BasicNameValuePair("language", LanguageUtil.getLanguageString()));
        params.add(new BasicNameValuePair("agent_id", "uspace"));
        mPolicyType = policyType;
        return execute(msg, action, builder.toString(),
                null, isPost, isMulti, listener, params.toArray(new NameValuePair[0]));
    }

    /**
     * GET overloads that fill in the current access token from UserInfoManager and the default
     * policy type 2.
     */
    @Deprecated
    public static MAsyncTask invokeApi(InvokeRequestCategory category, RequestInterface action, Map<String, String> params, OnTaskListener listener) {
        return invokeApi(category, action, params, listener, 2);
    }

    @Deprecated
    public static MAsyncTask invokeApi(InvokeRequestCategory category, RequestInterface action, Map<String, String> params, OnTaskListener listener, int policyType) {
        return invokeApi(null, category, action, params, listener, policyType);
    }

    @Deprecated
    public static MAsyncTask invokeApi(TaskMessage msg, InvokeRequestCategory category, RequestInterface action, Map<String, String> params, OnTaskListener listener) {
        return invokeApi(msg, category, action, UserInfoManager.getInstance().getAccessToken(), params, listener, 2);
    }

    @Deprecated
    public static MAsyncTask invokeApi(TaskMessage msg, InvokeRequestCategory category, RequestInterface action, Map<String, String> params, OnTaskListener listener, int policyType) {
        return invokeApi(msg, category, action, UserInfoManager.getInstance().getAccessToken(), params, listener, policyType);
    }

    @Deprecated
    public static MAsyncTask invokeApi(TaskMessage msg, InvokeRequestCategory category, RequestInterface action, String token, Map<String, String> params,
                                       OnTaskListener listener) {
        return invokeApi(msg, ESNConstants.URL_INVOKE, category, action, MAsyncTask.FROMAT_JSON, token, params, listener, 2, new NameValuePair[0]);
    }

    @Deprecated
    public static MAsyncTask invokeApi(TaskMessage msg, InvokeRequestCategory category, RequestInterface action, String token, Map<String, String> params,
                                       OnTaskListener listener, int policyType) {
        return invokeApi(msg, ESNConstants.URL_INVOKE, category, action, MAsyncTask.FROMAT_JSON, token, params, listener, policyType, new NameValuePair[0]);
    }

    @Deprecated
    public static MAsyncTask invokeApi(final TaskMessage msg, String urlPrefix, final InvokeRequestCategory category, RequestInterface action, String format, String token, Map<String, String> params,
                                       OnTaskListener listener, NameValuePair... pairs) {
        return invokeApi(msg, urlPrefix, category, action, format, token, params, listener, 2, pairs);
    }

    /**
     * Builds a GET (isPost and isMulti are false) whose URL parameters are params; a null map is
     * replaced by a new HashMap, and a supplied map is modified in place.
     */
    @Deprecated
    public static MAsyncTask invokeApi(final TaskMessage msg, String urlPrefix, final InvokeRequestCategory category, RequestInterface action, String format, String token, Map<String, String> params,
                                       OnTaskListener listener, int policyType, NameValuePair... pairs) {
        StringBuilder builder = new StringBuilder();
        builder.append(urlPrefix).append(category.getValue()).append("/").append(action.getValue())
                .append(".").append(format);
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // The token is always written, even when it is null, and it replaces any access_token the
        // caller passed.
        params.put("access_token", token);
        // qz_id and language are only filled when absent, so callers can override them; vercode
        // and agent_id are always overwritten.
        if (!params.containsKey("qz_id")) {
            params.put("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId()));
        }
        params.put("vercode", vercode);
        if (!params.containsKey("language")) {
            params.put("language", LanguageUtil.getLanguageString());
        }

        params.put("agent_id", "uspace");
        mPolicyType = policyType;

        return execute(msg, action, builder.toString(),
                params, false, false, listener, pairs);
    }

    @Deprecated
    public static MAsyncTask invokeApi(final TaskMessage msg, String urlPrefix, final InvokeRequestCategory category, RequestInterface action, String format, Map<String, String> params,
                                       OnTaskListener listener, NameValuePair... pairs) {
        return invokeApi(msg, urlPrefix, category, action, format, params, listener, 2, pairs);
    }

    /**
     * Like the method above but with no ".format" suffix on the path, and it always adds appType.
     */
    @Deprecated
    public static MAsyncTask invokeApi(final TaskMessage msg, String urlPrefix, final InvokeRequestCategory category, RequestInterface action, String format, Map<String, String> params,
                                       OnTaskListener listener, int policyType, NameValuePair... pairs) {
        StringBuilder builder = new StringBuilder();
        builder.append(urlPrefix).append(category.getValue()).append("/").append(action.getValue());
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("appType", ESNUrlConstants.APP_TYPE);
        params.put("access_token", format);
        params.put("vercode", vercode);
        if (!params.containsKey("language")) {
            params.put("language", LanguageUtil.getLanguageString());
        }
        params.put("agent_id", "uspace");
        mPolicyType = policyType;
        return execute(msg, action, builder.toString(),
                params, false, false, listener, pairs);
    }

    /**
     * Returns null when no qz id is set (-1); otherwise it returns the URL with the current token
     * and qz id, without vercode.
     */
    @Deprecated
    public static String createInvokeUrlNoVersion(InvokeRequestCategory category, RequestInterface action, Map<String, String> params) {
        if (UserInfoManager.getInstance().getQzId() == -1) {
            return null;
        } else {
            return createInvokeUrlNoVersion(ESNConstants.URL_INVOKE, category, action,
                    MAsyncTask.FROMAT_JSON, UserInfoManager.getInstance().getAccessToken(), UserInfoManager.getInstance().getQzId(),
                    params);
        }
    }

    /**
     * Uses the caller's qzId as given, with no -1 check, and also omits vercode.
     */
    @Deprecated
    public static String createInvokeUrlNoVersionWithQz(InvokeRequestCategory category, RequestInterface action, int qzId, Map<String, String> params) {
        return createInvokeUrlNoVersion(ESNConstants.URL_INVOKE, category, action,
                MAsyncTask.FROMAT_JSON, UserInfoManager.getInstance().getAccessToken(), qzId,
                params);
    }

    /**
     * Returns null when the stored qz id is -1; otherwise the id is sent under the key "qz_id".
     */
    @Deprecated
    public static String createInvokeUrl(InvokeRequestCategory category, RequestInterface action, Map<String, String> params) {
        if (UserInfoManager.getInstance().getQzId() == -1) {
            return null;
        } else {
            return createInvokeUrl(ESNConstants.URL_INVOKE, category, action,
                    MAsyncTask.FROMAT_JSON, UserInfoManager.getInstance().getAccessToken(), "qz_id", UserInfoManager.getInstance().getQzId(),
                    params);
        }
    }

    public static String createInvokeUrlWithQzId(InvokeRequestCategory category, RequestInterface action, int qzId, Map<String, String> params) {
        return createInvokeUrl(ESNConstants.URL_INVOKE, category, action,
                MAsyncTask.FROMAT_JSON, UserInfoManager.getInstance().getAccessToken(), "qz_id", qzId,
                params);
    }

    /**
     * Same URL shape as createInvokeUrlWithQzId, but the id goes under "crossSpaceId" instead of
     * "qz_id".
     */
    public static String createInvokeUrlWithCrossQzId(InvokeRequestCategory category, RequestInterface action, int qzId, Map<String, String> params) {
        return createInvokeUrl(ESNConstants.URL_INVOKE, category, action,
                MAsyncTask.FROMAT_JSON, UserInfoManager.getInstance().getAccessToken(), "crossSpaceId", qzId,
                params);
    }

    /**
     * Builds the URL with no token value and qz_id=-1, whatever the signed-in state.
     */
    @Deprecated
    public static String createInvokeUrlWithoutQz(InvokeRequestCategory category, RequestInterface action, Map<String, String> params) {
        return createInvokeUrl(ESNConstants.URL_INVOKE, category, action,
                MAsyncTask.FROMAT_JSON, "", "qz_id", -1,
                params);
    }

    /**
     * URL without any id parameter; the fixed fields are appended unencoded, while caller entries
     * are URL-encoded as UTF-8 keys and values.
     */
    @Deprecated
    public static String createInvokeUrlNoQz(InvokeRequestCategory category, RequestInterface action, Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(ESNConstants.URL_INVOKE).append(category.getValue()).append("/").append(action.getValue())
                .append(".").append(FROMAT_JSON)
                .append("?access_token=").append(UserInfoManager.getInstance().getAccessToken()).append("&vercode=").append(vercode)
                .append("&").append("language").append("=").append(LanguageUtil.getLanguageString())
                .append("&").append("agent_id").append("=").append("uspace");
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    builder.append("&").append(URLEncoder.encode(entry.getKey(), "utf-8")).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // The whole URL is dropped rather than returned partly built; this only
                    // happens if the JVM rejects "utf-8".
                    return null;
                }
            }
        }
        return builder.toString();
    }

    /**
     * Common URL builder; a null or empty idKey falls back to "qz_id". With prefix P, a category
     * value c, an action value a, format "json", token t and id 5, it yields
     * "Pc/a.json?access_token=t&qz_id=5&vercode=…&language=…&agent_id=uspace" and then "&k=v" for
     * each entry.
     */
    @Deprecated
    public static String createInvokeUrl(String urlPrefix, InvokeRequestCategory category, RequestInterface action, String format,
                                         String token, String idKey, int id, Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        String key = TextUtils.isEmpty(idKey) ? "qz_id" : idKey;
        builder.append(urlPrefix).append(category.getValue()).append("/").append(action.getValue())
                .append(".").append(format)
                .append("?access_token=").append(token).append("&").append(key).append("=").append(id)
                .append("&vercode=").append(vercode)
                .append("&").append("language").append("=").append(LanguageUtil.getLanguageString())
                .append("&").append("agent_id").append("=").append("uspace");
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    builder.append("&").append(URLEncoder.encode(entry.getKey(), "utf-8")).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return builder.toString();
    }

    /**
     * Same layout as createInvokeUrl, but without the vercode field and always under the key
     * qz_id.
     */
    @Deprecated
    public static String createInvokeUrlNoVersion(String urlPrefix, InvokeRequestCategory category, RequestInterface action, String format,
                                                  String token, int qzId, Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(urlPrefix).append(category.getValue()).append("/").append(action.getValue())
                .append(".").append(format)
                .append("?access_token=").append(token).append("&qz_id=").append(qzId).append("&")
                .append("language").append("=").append(LanguageUtil.getLanguageString())
                .append("&").append("agent_id").append("=").append("uspace");
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    builder.append("&").append(URLEncoder.encode(entry.getKey(), "utf-8")).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return builder.toString();
    }

    /**
     * Multipart POST built directly, so no shared fields are appended; the caller's pairs are sent
     * as they are.
     */
    @Deprecated
    public static MAsyncTask mutilsInvokeApi(InvokeRequestCategory category, RequestInterface action, OnTaskListener listener, NameValuePair... nameValuePairs) {
        return mutilsInvokeApi(category, action, listener, 2, nameValuePairs);
    }

    @Deprecated
    public static MAsyncTask mutilsInvokeApi(InvokeRequestCategory category, RequestInterface action, OnTaskListener listener, int policyType, NameValuePair... nameValuePairs) {
        StringBuilder builder = new StringBuilder();
        builder.append(ESNConstants.URL_INVOKE).append(category.getValue()).append("/").append(action.getValue())
                .append(".").append(MAsyncTask.FROMAT_JSON);
        mPolicyType = policyType;
        MAsyncTask task = null;
        // When the listener is itself a Context, such as an Activity, it doubles as the context
        // for the loading dialog.
        if (listener instanceof Context) {
            task = new MAsyncTask(null, action, builder.toString(),
                    null, true, true, listener, (Context) listener);
        } else {
            task = new MAsyncTask(null, action, builder.toString(),
                    null, true, true, listener, null);
        }
        // executeOnExecutor exists only from API 11; older devices fall back to execute, which
        // uses AsyncTask's own default executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(executorService, nameValuePairs);
        } else {
            task.execute(nameValuePairs);
        }
        return task;
    }

    @Deprecated
    public static MAsyncTask mutilsInvokeApi(InvokeRequestCategory category, RequestInterface action, OnTaskListener listener, Context context, NameValuePair... nameValuePairs) {
        return mutilsInvokeApi(category, action, listener, context, 2, nameValuePairs);
    }

    /**
     * Same as the overload above, but the dialog context is given explicitly; a null context means
     * no dialog.
     */
    @Deprecated
    public static MAsyncTask mutilsInvokeApi(InvokeRequestCategory category, RequestInterface action, OnTaskListener listener, Context context, int policyType, NameValuePair... nameValuePairs) {
        StringBuilder builder = new StringBuilder();
        builder.append(ESNConstants.URL_INVOKE).append(category.getValue()).append("/").append(action.getValue())
                .append(".").append(MAsyncTask.FROMAT_JSON);
        mPolicyType = policyType;
        MAsyncTask task = null;
        if (context != null) {
            task = new MAsyncTask(null, action, builder.toString(),
                    null, true, true, listener, context);
        } else {
            task = new MAsyncTask(null, action, builder.toString(),
                    null, true, true, listener, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(executorService, nameValuePairs);
        } else {
            task.execute(nameValuePairs);
        }
        return task;
    }

    @Deprecated
    public static MAsyncTask postInvokeApi(InvokeRequestCategory category, RequestInterface action, OnTaskListener listener, NameValuePair... nameValuePairs) {
        return postInvokeApi(category, action, listener, 2, nameValuePairs);
    }

    /**
     * Multipart POST with no context, so no loading dialog appears, and no shared fields are
     * appended to the pairs.
     */
    @Deprecated
    public static MAsyncTask postInvokeApi(InvokeRequestCategory category, RequestInterface action, OnTaskListener listener, int policyType, NameValuePair... nameValuePairs) {
        StringBuilder builder = new StringBuilder();
        builder.append(ESNConstants.URL_INVOKE).append(category.getValue()).append("/").append(action.getValue())
                .append(".").append(MAsyncTask.FROMAT_JSON);
        mPolicyType = policyType;
        MAsyncTask task = new MAsyncTask(null, action, builder.toString(),
                null, true, true, listener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(executorService, nameValuePairs);
        } else {
            task.execute(nameValuePairs);
        }
        return task;
    }

    @Deprecated
    public static MAsyncTask mutilsInvokeApi(TaskMessage msg, InvokeRequestCategory category, RequestInterface action, OnTaskListener listener, int policyType, NameValuePair... nameValuePairs) {
        return mutilsInvokeApi(msg, ESNConstants.URL_INVOKE, category, action, MAsyncTask.FROMAT_JSON, listener, policyType, nameValuePairs);
    }

    @Deprecated
    public static MAsyncTask mutilsInvokeApi(TaskMessage msg, InvokeRequestCategory category, RequestInterface action, OnTaskListener listener, NameValuePair... nameValuePairs) {
        return mutilsInvokeApi(msg, ESNConstants.URL_INVOKE, category, action, MAsyncTask.FROMAT_JSON, listener, nameValuePairs);
    }

    @Deprecated
    public static MAsyncTask mutilsInvokeApi(final TaskMessage msg, String urlPrefix, final InvokeRequestCategory category, RequestInterface action, String format,
                                             OnTaskListener listener, NameValuePair... nameValuePairs) {
        return mutilsInvokeApi(msg, urlPrefix, category, action, format, listener, 2, nameValuePairs);
    }

    /**
     * Goes through the shared execute, which has no context, so this multipart request never shows
     * the loading dialog.
     */
    @Deprecated
    public static MAsyncTask mutilsInvokeApi(final TaskMessage msg, String urlPrefix, final InvokeRequestCategory category, RequestInterface action, String format,
                                             OnTaskListener listener, int policyType, NameValuePair... nameValuePairs) {
        StringBuilder builder = new StringBuilder();
        builder.append(urlPrefix).append(category.getValue()).append("/").append(action.getValue())
                .append(".").append(format);
        mPolicyType = policyType;
        return execute(msg, action, builder.toString(),
                null, true, true, listener, nameValuePairs);
    }

    @Deprecated
    public static MAsyncTask mutilsInvokeApi(final TaskMessage msg, String urlPrefix, final InvokeRequestCategory category, RequestInterface action,
                                             OnTaskListener listener, List<NameValuePair> params) {
        return mutilsInvokeApi(msg, urlPrefix, category, action, listener, 2, params);
    }

    /**
     * When category or action is null, urlPrefix is used as the full URL; otherwise category and
     * action are appended with no ".format" suffix.
     */
    @Deprecated
    public static MAsyncTask mutilsInvokeApi(final TaskMessage msg, String urlPrefix, final InvokeRequestCategory category, RequestInterface action,
                                             OnTaskListener listener, int policyType, List<NameValuePair> params) {
        StringBuilder builder = new StringBuilder();
        if (category == null || action == null) {
            builder.append(urlPrefix);
        } else {
            builder.append(urlPrefix).append(category.getValue()).append("/").append(action.getValue());
        }
        mPolicyType = policyType;
        // A null list is replaced here; a supplied list gets the shared fields added in place.
        if (params == null) {
            params = new ArrayList<NameValuePair>();
        }
        params.add(new BasicNameValuePair("vercode", vercode));
        if (UserInfoManager.getInstance().getQzId() == -1 || UserInfoManager.getInstance().getMuserId() == -1) {
        } else {
            params.add(new BasicNameValuePair("access_token", String.valueOf(UserInfoManager.getInstance().getAccessToken())));
            params.add(new BasicNameValuePair("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId())));
            params.add(new BasicNameValuePair("appType", ESNUrlConstants.APP_TYPE));
        }
        params.add(new BasicNameValuePair("language", LanguageUtil.getLanguageString()));
        params.add(new BasicNameValuePair("agent_id", "uspace"));
        // The list is copied into a BasicNameValuePair array, so any element of another
        // NameValuePair type would raise ArrayStoreException.
        return execute(msg, action, builder.toString(),
                null, true, true, listener, params.toArray(new BasicNameValuePair[0]));
    }

    @Deprecated
    public static MAsyncTask doGet(String url, Map<String, String> params, OnTaskListener listener) {
        return doGet(url, params, listener, 2);
    }

    /**
     * GET to the given URL with params as the query; apart from agent_id, which execute adds, no
     * credentials or version fields are appended.
     */
    @Deprecated
    public static MAsyncTask doGet(String url, Map<String, String> params, OnTaskListener listener, int policyType) {
        mPolicyType = policyType;
        return execute(null, null, url,
                params, false, false, listener, new NameValuePair[0]);
    }

    /**
     * http请求调用post方法
     */
    @Deprecated
    public static MAsyncTask doPost(String url, OnTaskListener listener, final List<NameValuePair> params) {
        return doPost(null, url, listener, params, 2);
    }

    @Deprecated
    public static MAsyncTask doPost(String url, OnTaskListener listener, final List<NameValuePair> params, int policyType) {

        return doPost(null, url, listener, params, policyType);
    }

    /**
     * http请求调用post方法
     */
    @Deprecated
    public static MAsyncTask doPost(RequestInterface action, String url, OnTaskListener listener,
                                    final List<NameValuePair> params) {
        return doPost(null, action, url, listener, params, 2);
    }

    /**
     * http请求调用post方法
     */
    @Deprecated
    public static MAsyncTask doPost(RequestInterface action, String url, OnTaskListener listener,
                                    final List<NameValuePair> params, int policyType) {
        return doPost(null, action, url, listener, params, policyType);
    }

    /**
     * http请求调用post方法
     */
    @Deprecated
    public static MAsyncTask doPost(TaskMessage msg, final RequestInterface action, final String url,
                                    OnTaskListener listener, final List<NameValuePair> params) {
        return doPost(msg, action, url, listener, params, 2);
    }

    @Deprecated
    public static MAsyncTask doPost(TaskMessage msg, final RequestInterface action, final String url,
                                    OnTaskListener listener, final List<NameValuePair> params, int policyType) {
        return doPost(msg, action, url, listener, params, policyType, true);
    }

    /**
     * http请求调用post方法
     */
    @Deprecated
    public static MAsyncTask doPost(final TaskMessage msg, final RequestInterface action, final String url,
                                    OnTaskListener listener, final List<NameValuePair> params, int policyType, boolean isNeedQzId) {
        if (UserInfoManager.getInstance().getQzId() == -1 || UserInfoManager.getInstance().getMuserId() == -1) {
        } else {
            params.add(new BasicNameValuePair("access_token", String.valueOf(UserInfoManager.getInstance().getAccessToken())));
            if (isNeedQzId) {
                params.add(new BasicNameValuePair("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId())));
            }
            params.add(new BasicNameValuePair("appType", ESNUrlConstants.APP_TYPE));
        }
        params.add(new BasicNameValuePair("vercode", vercode));
        params.add(new BasicNameValuePair("language", LanguageUtil.getLanguageString()));
        params.add(new BasicNameValuePair("agent_id", "uspace"));
        mPolicyType = policyType;
        // Because isMulti is false, doInBackground flattens these pairs into a map, so later pairs
        // with the same name replace earlier ones.
        return execute(msg, action, url,
                null, true, false, listener, params.toArray(new NameValuePair[0]));
    }

    /**
     * Sends "qzid" and "id" for the current user; the invokeApi it calls also adds the separate
     * "qz_id" field and the token.
     */
    @Deprecated
    public static MAsyncTask requestUserInfo(OnTaskListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("qzid", String.valueOf(UserInfoManager.getInstance().getQzId()));
        params.put("id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
        params.put("idtype", "id");
        params.put("language", LanguageUtil.getLanguageString());
        params.put("agent_id", "uspace");
        return invokeApi(InvokeRequestCategory.USER, RequestInterface.INVOKE_USER_GET_USER_INFO_IN_QZ, params, listener);
    }

    /**
     * 获取服务器最新版本
     */
    @Deprecated
    public static MAsyncTask update(OnTaskListener listener, Map<String, String> params) {
        // GET to URL_INVOKE + "version/get", with no format suffix and no token or version fields
        // from this path.
        return doGet(new StringBuilder(ESNConstants.URL_INVOKE).append("version/get").toString(),
                params, listener);

    }

    @Deprecated
    public static MAsyncTask doGet(NewRequestModel model, NewOnTaskListener listener) {
        return doGet(model, null, listener);
    }

    /**
     * Forces the model to GET before it is sent; the POST variants below force it to POST.
     */
    @Deprecated
    public static MAsyncTask doGet(NewRequestModel model, IDataParser dataParser, NewOnTaskListener listener) {
        model.setmIsPost(false);
        return execute(model, dataParser, listener);
    }

    @Deprecated
    public static MAsyncTask doPost(NewRequestModel model, NewOnTaskListener listener) {
        return doPost(model, null, listener);
    }

    @Deprecated
    public static MAsyncTask doPost(NewRequestModel model, IDataParser dataParser, NewOnTaskListener listener) {
        model.setmIsPost(true);
        return execute(model, dataParser, listener);
    }

    /**
     * Only the POST flag is set here; whether the body is multipart comes from the model's own
     * flag, which the constructor reads.
     */
    @Deprecated
    public static MAsyncTask mutiPost(NewRequestModel model, IDataParser dataParser, NewOnTaskListener listener) {
        model.setmIsPost(true);
        return execute(model, dataParser, listener);
    }

    @Deprecated
    public static MAsyncTask request(NewRequestModel model, NewOnTaskListener listener) {
        return request(model, null, listener);
    }

    /**
     * Leaves the model's POST flag as the caller set it.
     */
    @Deprecated
    public static MAsyncTask request(NewRequestModel model, IDataParser dataParser, NewOnTaskListener listener) {
        return execute(model, dataParser, listener);
    }

    /**
     * Shared path for model-based requests: it builds the task, merges the shared fields into the
     * model's pairs and starts the task on the pool.
     */
    @Deprecated
    protected static MAsyncTask execute(NewRequestModel model, IDataParser dataParser, NewOnTaskListener listener) {
        MAsyncTask task = new MAsyncTask(model, dataParser, listener);
        Map<String, String> nameValuePairs = model.getmPairs();
        // A missing map becomes a TreeMap, so its keys stay sorted; an existing map is modified in
        // place.
        if (nameValuePairs == null) {
            nameValuePairs = new TreeMap<String, String>();
        }
        nameValuePairs.put("vercode", vercode);
        if (UserInfoManager.getInstance().getQzId() == -1 || UserInfoManager.getInstance().getMuserId() == -1) {
        } else {
            nameValuePairs.put("access_token", String.valueOf(UserInfoManager.getInstance().getAccessToken()));
            // A qz_id already in the model is kept; vercode, access_token, appType, language and
            // agent_id are overwritten.
            if (!nameValuePairs.containsKey("qz_id")) {
                nameValuePairs.put("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId()));
            }
            nameValuePairs.put("appType", ESNUrlConstants.APP_TYPE);
        }
        nameValuePairs.put("language", LanguageUtil.getLanguageString());
        nameValuePairs.put("agent_id", "uspace");
        model.setmPairs(nameValuePairs);
        // Read after setmPairs so that the array includes the fields just merged; doInBackground
        // still prefers the model itself whenever it is set.
        BasicNameValuePair[] pairs = model.getNameValuePairs().toArray(new BasicNameValuePair[0]);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(executorService, pairs);
        } else {
            task.execute(pairs);
        }
        return task;
    }

    /**
     * Shared path for the old-style factories; the task gets no context, so it never shows a
     * loading dialog.
     */
    @Deprecated
    protected static MAsyncTask execute(TaskMessage msg, RequestInterface action, String url,
                                        Map<String, String> urlParams, boolean isPost, boolean isMulti, OnTaskListener listener, NameValuePair... postParams) {
        // agent_id is always placed in the URL parameters, which requires a non-null map, so a
        // null one is replaced with a new HashMap first.
        if (urlParams == null) {
            urlParams = new HashMap<String, String>();
        }
        urlParams.put("agent_id", "uspace");
        MAsyncTask task = new MAsyncTask(msg, action, url, urlParams, isPost, isMulti, listener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(executorService, postParams);
        } else {
            task.execute(postParams);
        }
        return task;
    }

    /**
     * Inflates the circular progress layout into a full-screen dialog and keeps its
     * RoundProgressBar, so that later progress updates can reach it.
     */
    private Dialog createLoadingDialog(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);

        View v = inflater.inflate(AppResourceIds.LayoutIds.activity_cricle_progress, null);

        mRoundProgressBar1 = (RoundProgressBar) v.findViewById(AppResourceIds.IdRes2.roundProgressBar2);

        Dialog loadingDialog = new Dialog(context, AppResourceIds.StyleRes.Dialog_Fullscreen);
        loadingDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        return loadingDialog;

    }

    /**
     * Runs on the main thread before doInBackground; the listeners are called first, then the
     * dialog is shown if needed.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mListener != null) {
            mListener.onPreExecute(msg, action);
        }

        if (mNewTaskListener != null) {
            mNewTaskListener.onPreExecute(msg, action);
        }

        // 加loading框
        if (isMulti && context != null) {
            // Closes the activity's own progress dialog first, so that only this task's loading
            // dialog is on screen.
            if (context instanceof MFragmentActivity) {
                MFragmentActivity act = (MFragmentActivity) context;
                act.dismissProgressDialog();
            }
            progressDialog = createLoadingDialog(context);
            // Touches outside the dialog are ignored; only the back key, handled below, reacts.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Cancelling an AsyncTask means onPostExecute is not called for it, so
                        // neither listener receives a post callback.
                        MAsyncTask.this.cancel();
                    }

                    // Returning false leaves the key to the dialog's default handling after the
                    // task is cancelled.
                    return false;
                }
            });
        }
    }

    /**
     * Runs on a pool thread and picks the request model. Multipart uses the stored model or an
     * OldRequestModel built from the pairs. Form POST uses the stored model or a NewRequestModel
     * built from a map of the pairs. GET uses the stored model or one built from urlParams.
     */
    @Override
    protected String doInBackground(NameValuePair... params) {
        AbsRequestModel model = null;
        if (isPost) {
            if (params != null) {
                if (isMulti && mRequsetModel != null) {
                    model = mRequsetModel;
                } else if (isMulti) {
                    List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                    paramsList.addAll(Arrays.asList(params));
                    // A list keeps the order and any repeated names of the pairs, both of which
                    // the map used for form posts would lose.
                    model = new OldRequestModel(url, paramsList, mTaskPolicyType, true, true);
                } else {
                    // Flattening into a HashMap drops order, and a repeated name keeps its last
                    // value: pairs a=1, a=2 become {a=2}.
                    Map<String, String> paramsMap = new HashMap<String, String>();
                    for (int i = 0; i < params.length; i++) {
                        paramsMap.put(params[i].getName(), params[i].getValue());
                    }
                    if (mRequsetModel == null) {
                        model = new NewRequestModel(url, null, mTaskPolicyType);
                        ((NewRequestModel) model).setmPairs(paramsMap);
                    } else {
                        model = mRequsetModel;
                    }
                    model.setmIsPost(true);
                }
            }
        } else {
            // On GET, the posted pairs are ignored; only urlParams or the stored model supply the
            // query.
            if (mRequsetModel == null) {
                model = new NewRequestModel(url, null, mTaskPolicyType);
                ((NewRequestModel) model).setmPairs(urlParams);
            } else {
                model = mRequsetModel;
            }
            model.setmIsPost(false);
        }
        // Registers this task with the model as its progress listener and as its request task,
        // which is how the dispatcher can reach transferred() during upload.
        model.setListener(this);
        model.setRequestTask(this);
        // Blocks this worker thread until the dispatcher returns the response body, which becomes
        // the argument of onPostExecute.
        return HttpDispatchManager.newInstance().request(model);
    }

    /**
     * Runs on the main thread with the body returned by doInBackground; it is not called when the
     * task was cancelled.
     */
    @Override
    public void onPostExecute(final String response) {
        super.onPostExecute(response);
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
            // Only bodies that begin with "{" are inspected; a malformed one throws JSONException,
            // which the catch below absorbs.
            if (response != null && response.length() > 0 && (response.substring(0, 1).equals("{"))) {

                JSONObject json = new JSONObject(response);
                // optInt returns 0 when the field is missing or not a number, so ordinary
                // responses match none of the branches.
                int error_code = json.optInt("error_code");
                // Each listed code posts an AppUpdateEvent on the default EventBus; 10010 posts
                // the code alone, and the others also pass error_description.
                if (error_code == 10001) {
                    EventBus.getDefault().post(new AppUpdateEvent(error_code, json.optString("error_description")));
                } else if (error_code == 10010) {
                    EventBus.getDefault().post(new AppUpdateEvent(error_code));
                } else if (error_code == 100) {
                    EventBus.getDefault().post(new AppUpdateEvent(error_code, json.optString("error_description")));
                } else if (error_code == 4011) {
                    EventBus.getDefault().post(new AppUpdateEvent(error_code, json.optString("error_description")));
                }
            }
        } catch (Exception e) {
            // Swallowing errors here keeps a bad body from stopping the listener calls that
            // follow.
            e.printStackTrace();
        }

        // A null or empty body produces no callback at all, so callers get no signal that a
        // request failed.
        if (!isCancelled() && !TextUtils.isEmpty(response)) {
            if (mListener != null) {
                mListener.onPostExecute(msg, action, response);
            }

            if (mNewTaskListener != null) {
                if (mDataParser == null) {
                    mNewTaskListener.onPostExecute(msg, action, response);
                } else {
                    // With a parser, parsing runs on CommonThreadPoolExecutor and the result is
                    // posted back to the main handler, so the callback comes after this method has
                    // returned and without a second cancellation check.
                    CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            final Object obj = mDataParser.parse(response);
                            ESNBaseApplication.getMainHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    mNewTaskListener.onPostExecute(msg, action, obj);
                                }
                            });

                        }
                    });
                }
            }
        }
    }

    /**
     * Returns the old-style listener; it is null for tasks built from a NewRequestModel.
     */
    public OnTaskListener getOnTaskListener() {
        return mListener;
    }

    /**
     * Replaces or clears the old-style listener; set it to null before completion to stop
     * onPostExecute from calling it.
     */
    public void setOnTaskListener(OnTaskListener listener) {
        mListener = listener;
    }

    /**
     * 进度条更新
     *
     * @param progress
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Only the first progress value is used; when no dialog was created the bar is null and
        // the update is dropped.
        if (mRoundProgressBar1 != null)
            mRoundProgressBar1.setProgress(progress[0]);
        super.onProgressUpdate(progress);
    }

    /**
     * 进度条更新
     *
     * @param progress
     */
    @Override
    public void transferred(long progress) {

        // The cast keeps only the low 32 bits, so a value above Integer.MAX_VALUE arrives changed.
        publishProgress((int) progress);
    }

    /**
     * Passes true, which interrupts the worker thread if the request is running; it is also what
     * the back key on the loading dialog calls.
     */
    public void cancel() {
        super.cancel(true);
    }

    /**
     * Returns the model's request path when a model is set; otherwise it returns url, then "?",
     * then key=value text for each URL parameter, so url "u" with {a=1} gives "u?a=1".
     */
    public String getUrl() {
        StringBuilder builder = new StringBuilder();
        if (mRequsetModel != null) {
            builder.append(mRequsetModel.getRequestPath());
        } else {
            builder.append(url).append("?");
            // Every old-style path stores a non-null map through execute, but this check still
            // covers a task built directly with null parameters.
            if (urlParams != null) {
                for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                    // HashMap iteration order is unspecified, so the order of the printed
                    // parameters may vary between tasks.
                    builder.append(entry.getKey()).append("=").append(entry.getValue());
                }
            }
        }
        return builder.toString();
    }

}
