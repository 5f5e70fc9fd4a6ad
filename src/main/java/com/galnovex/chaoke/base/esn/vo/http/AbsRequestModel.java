/*
 * Base description of one HTTP request, holding the target URL, a cache/network policy code, the
 * POST flag, the dispatch mechanism, encryption and compression names, a key and an optional
 * progress listener. Subclasses supply the query string through getPairsStr and the multipart flag
 * through getmIsMuti, and getRequestPath joins the URL and that string. The static helpers build
 * invoke URLs from constant parts and add the common parameters that every call carries.
 */
package com.galnovex.chaoke.base.esn.vo.http;

import com.google.gson.annotations.SerializedName;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.ProgressOutHttpEntity;

import java.util.Map;

public abstract class AbsRequestModel {

    /**
     * These policy codes are only stored and returned here; how each one is honoured is decided by
     * the code that runs the request.
     */
    public static final int POLICY_TYPE_ONLY_CACHE = 1;
    public static final int POLICY_TYPE_ONLY_NET = 2;
    public static final int POLICY_TYPE_NET_FAILED_CACHE = 3;
    public static final int POLICY_TYPE_FIRST_CACHE_LAST_NET = 4;

    public MAsyncTask.TaskMessage msg;
    protected ESNConstants.RequestInterface method;
    /**
     * Gson reads and writes this field under the JSON name "secretKey". NewRequestModel uses it as
     * the DES key when encryName is "DES".
     */
    @SerializedName("secretKey")
    private String corpSign;
    private String encryName;

    private String compressName;
    protected String mUrl;
    protected String mRequsetId;
    /**
     * Requests use the network only unless a constructor or setmPolicyType picks another code.
     */
    protected int mPolicyType = POLICY_TYPE_ONLY_NET;
    protected boolean mIsPost;
    /**
     * New requests go through the DEAL_MASYNC path unless setRequestDeal changes it.
     */
    protected RequestDeal requestDeal = RequestDeal.DEAL_MASYNC;
    protected Object requestTask;
    protected ProgressOutHttpEntity.ProgressListener listener;

    public String getEncryName() {
        return encryName;
    }

    public void setEncryName(String encryName) {
        this.encryName = encryName;
    }

    public String getCompressName() {
        return compressName;
    }

    public void setCompressName(String compressName) {
        this.compressName = compressName;
    }

    private RequestMethod requestMethod;

    public String getCorpSign() {
        // Requires setCorpSign to have been called with a non-null value, because trim on a null
        // field throws NullPointerException.
        return corpSign.trim();
    }

    public void setCorpSign(String corpSign) {
        this.corpSign = corpSign;
    }

    public ESNConstants.RequestInterface getMethod() {
        return method;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getRequsetId() {
        return mRequsetId;
    }

    public Object getRequestTask() {
        return requestTask;
    }

    public void setRequestTask(Object requestTask) {
        this.requestTask = requestTask;
    }

    /**
     * Always appends "?", so an empty pairs string gives the URL followed by a bare "?".
     * NewRequestModel and OldRequestModel override this method.
     */
    public String getRequestPath() {
        StringBuilder sb = new StringBuilder();
        sb.append(mUrl).append("?");
        sb.append(getPairsStr());
        return sb.toString();
    }

    public abstract String getPairsStr();

    /**
     * NewRequestModel returns true whenever an attachment is set.
     */
    public abstract boolean getmIsMuti();

    public MAsyncTask.TaskMessage getMsg() {
        return msg;
    }

    public void setmPolicyType(int mPolicyType) {
        this.mPolicyType = mPolicyType;
    }

    public void setmIsPost(boolean mIsPost) {
        this.mIsPost = mIsPost;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public RequestDeal getRequestDeal() {
        return requestDeal;
    }

    public void setRequestDeal(RequestDeal requestDeal) {
        this.requestDeal = requestDeal;
    }

    public ProgressOutHttpEntity.ProgressListener getListener() {
        return listener;
    }

    public void setListener(ProgressOutHttpEntity.ProgressListener listener) {
        this.listener = listener;
    }

    public int getmPolicyType() {
        return mPolicyType;
    }

    public boolean getmIsPost() {
        return mIsPost;
    }

    public void setRequestMethod(RequestMethod method) {
        requestMethod = method;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public enum RequestDeal {
        DEAL_MASYNC, DEAL_OKHTTP
    }

    public enum RequestMethod {
        GET(0),
        POST(1),
        DELETE(2);
        private int mIntValue;

        RequestMethod(int value) {
            this.mIntValue = value;
        }

        /**
         * Unknown ints fall back to GET, so 1 maps to POST but 5 maps to GET.
         */
        static RequestMethod mapIntToValue(final int stateInt) {
            for (RequestMethod value : RequestMethod.values()) {
                if (stateInt == value.getIntValue()) {
                    return value;
                }
            }
            return GET;
        }

        int getIntValue() {
            return mIntValue;
        }
    }

    /**
     * Joins URL_INVOKE, the optional category value plus "/", and the method value. For example,
     * category "a" and method "b" give URL_INVOKE + "a/b", and a null category drops the middle
     * segment. A null method throws NullPointerException.
     */
    public static String createUrl(ESNConstants.InvokeRequestCategory category, ESNConstants.RequestInterface method) {
        StringBuilder sb = new StringBuilder();
        sb.append(ESNConstants.URL_INVOKE);
        if (category != null)
            sb.append(category.getValue()).append("/");
        sb.append(method.getValue());
        return sb.toString();
    }

    public static String createUrl(String qzApi, ESNConstants.RequestInterface method) {
        StringBuilder sb = new StringBuilder();
        // No separator is added before "rest/", so qzApi must already end with any separator the
        // URL needs.
        sb.append(qzApi).append("rest/");
        sb.append(method.getValue());
        return sb.toString();
    }

    /**
     * Always puts vercode, but adds the token, circle id and app type only when both stored ids
     * differ from -1. An id of 0 therefore passes here, while OldRequestModel's list version needs
     * both ids above 0.
     */
    public static void addBasePairs(Map pairs) {
        pairs.put("vercode", ESNConstants.VERCODE);
        if (UserInfoManager.getInstance().getQzId() != -1 && UserInfoManager.getInstance().getMuserId() != -1) {
            pairs.put("access_token", String.valueOf(UserInfoManager.getInstance().getAccessToken()));
            pairs.put("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId()));
            pairs.put("appType", ESNUrlConstants.APP_TYPE);
        }
    }
}
