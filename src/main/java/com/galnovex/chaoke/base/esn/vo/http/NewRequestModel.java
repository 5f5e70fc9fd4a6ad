/*
 * Request built from a string map of parameters plus an optional single attachment. Each
 * constructor either builds the URL from a category and method through createUrl or takes a
 * complete URL, and passes the map through EncryptUtil.sortTreeMapWithKT when areEncry is set. The
 * query string DES-encrypts values when encryName is "DES" and UTF-8 encodes values. It encodes
 * keys only when they contain Chinese and appends the attachment as raw text. The request counts
 * as multipart exactly when an attachment is set.
 */
package com.galnovex.chaoke.base.esn.vo.http;

import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.DESUtil;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewRequestModel extends AbsRequestModel {
    /**
     * getPairsStr, getNameValuePairs and getPairsWithOutEt iterate this map directly, so it must
     * be non-null before they are called; only getRequestPath checks for null.
     */
    private Map<String, String> mPairs;
    private AttachementModel mAttach;
    /**
     * Records whether the constructor ran the map through sortTreeMapWithKT.
     */
    private boolean mPairsEncry;

    /**
     * Every overload ends in one of the two full constructors. Omitted arguments default to
     * POLICY_TYPE_ONLY_NET and areEncry false.
     */
    public NewRequestModel(TaskMessage msg, RequestInterface method, Map<String, String> pairs) {
        this(msg, method, pairs, POLICY_TYPE_ONLY_NET);
    }

    public NewRequestModel(TaskMessage msg, RequestInterface method, Map<String, String> pairs, boolean areEncry) {
        this(msg, method, pairs, areEncry, POLICY_TYPE_ONLY_NET);
    }

    public NewRequestModel(TaskMessage msg, InvokeRequestCategory invokeCategory, RequestInterface method, Map<String, String> pairs) {
        this(msg, invokeCategory, method, pairs, POLICY_TYPE_ONLY_NET);
    }

    public NewRequestModel(TaskMessage msg, InvokeRequestCategory invokeCategory, RequestInterface method, boolean areEncry, Map<String, String> pairs) {
        this(msg, invokeCategory, method, pairs, areEncry, POLICY_TYPE_ONLY_NET);
    }

    public NewRequestModel(TaskMessage msg, RequestInterface method, Map<String, String> pairs,
                           int policyType) {
        this(msg, null, method, pairs, policyType);
    }

    public NewRequestModel(TaskMessage msg, RequestInterface method, Map<String, String> pairs,
                           boolean areEncry, int policyType) {
        this(msg, null, method, pairs, areEncry, policyType);
    }

    public NewRequestModel(TaskMessage msg, InvokeRequestCategory invokeCategory, RequestInterface method, Map<String, String> pairs,
                           int policyType) {
        this(msg, invokeCategory, method, pairs, false, policyType);
    }

    public NewRequestModel(TaskMessage msg, InvokeRequestCategory invokeCategory, RequestInterface method, Map<String, String> pairs,
                           boolean areEncry, int policyType) {
        this.msg = msg;
        this.method = method;
        // The URL is fixed here at construction time, so later changes to category or method
        // values do not reach this model.
        this.mUrl = createUrl(invokeCategory, method);
        mPairsEncry = areEncry;
        if (mPairsEncry) {
            this.mPairs = EncryptUtil.sortTreeMapWithKT(pairs);
        } else {
            this.mPairs = pairs;
        }
        mPolicyType = policyType;
    }

    public NewRequestModel(String apiUrl,
                           Map<String, String> pairs) {
        this(apiUrl, pairs, POLICY_TYPE_ONLY_NET);
    }

    public NewRequestModel(String apiUrl,
                           Map<String, String> pairs, boolean areEncry) {
        this(apiUrl, pairs, areEncry, POLICY_TYPE_ONLY_NET);
    }

    public NewRequestModel(String apiUrl,
                           Map<String, String> pairs, int policyType) {
        this(apiUrl, pairs, false, policyType);
    }

    public NewRequestModel(String apiUrl,
                           Map<String, String> pairs,
                           boolean areEncry, int policyType) {
        // This path leaves msg and method null and uses apiUrl as it is.
        this.mUrl = apiUrl;
        this.mPolicyType = policyType;
        mPairsEncry = areEncry;
        if (mPairsEncry) {
            this.mPairs = EncryptUtil.sortTreeMapWithKT(pairs);
        } else {
            this.mPairs = pairs;
        }
    }

    /**
     * Sorts the new map only when the model was built without areEncry; a model built with
     * areEncry stores the map as given.
     */
    public void setmPairs(Map<String, String> mPairs) {
        this.mPairs = mPairs;
        if (!mPairsEncry) {
            this.mPairs = EncryptUtil.sortTreeMapWithKT(mPairs);
        }
    }

    public void setmAttach(AttachementModel mAttach) {
        this.mAttach = mAttach;
    }

    public Map<String, String> getmPairs() {
        return mPairs;
    }

    /**
     * Copies entries in the map's own iteration order, and every value must be a String or the
     * cast fails.
     */
    public List<NameValuePair> getNameValuePairs() {
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        Iterator iter = mPairs.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            NameValuePair pair = new BasicNameValuePair((String) entry.getKey(), (String) entry.getValue());
            valuePairs.add(pair);
        }
        return valuePairs;
    }


    /**
     * The result is a new TreeMap, so keys come out in natural order whatever the source map's
     * order, with the "et" entry left out.
     */
    public Map<String, String> getPairsWithOutEt() {
        Map<String, String> pairs = new TreeMap<>();
        Iterator iter = mPairs.entrySet().iterator();
        while (iter.hasNext()) {

            Map.Entry entry = (Map.Entry) iter.next();
            if (!"et".equals(entry.getKey())) {
                pairs.put((String) entry.getKey(), (String) entry.getValue());
            }

        }
        return pairs;
    }

    public AttachementModel getmAttach() {
        return mAttach;
    }

    @Override
    public String getRequestPath() {
        StringBuilder sb = new StringBuilder();
        sb.append(mUrl);
        // A null map gives the bare URL with no "?".
        if (mPairs != null) {
            sb.append("?");
            sb.append(getPairsStr());
        }
        return sb.toString();
    }

    @Override
    public String getPairsStr() {
        StringBuilder sb = new StringBuilder();
        try {
            Iterator ite = mPairs.entrySet().iterator();
            int index = 0;
            while (ite.hasNext()) {
                Map.Entry entry = (Map.Entry) ite.next();
                if (index != 0) sb.append("&");
                String value = (String) entry.getValue();
                // Null values skip encryption. If DESUtil throws, the value becomes "" and the key
                // is still sent with an empty value.
                if ("DES".equals(getEncryName()) && value != null) {
                    try {
                        MLog.i(getClass().getSimpleName(), DESUtil.encrypt(value, getCorpSign()));
                        value = DESUtil.encrypt(value, getCorpSign());
                    } catch (Exception e) {
                        e.printStackTrace();
                        value = "";
                    }
                }
                // Empty values go in unencoded, and a null value is appended by StringBuilder as
                // the text "null", so the pair reads "k=null".
                sb.append(getUrlEncodeStr((String) entry.getKey())).append("=")
                        .append(TextUtils.isEmpty(value) ? value : URLEncoder.encode(value, "UTF-8"));
                index++;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The key and path are not encoded. With an empty map and an attachment "file" at
        // "/a.png", the result is "&file=/a.png".
        if (mAttach != null) sb.append("&").append(mAttach.getmKey()).append("=")
                .append(mAttach.getmFilePath());
        return sb.toString();
    }

    /**
     * Keys without Chinese characters are returned unchanged, and null or empty keys pass straight
     * through.
     */
    private String getUrlEncodeStr(String src) {
        if (!TextUtils.isEmpty(src)) {
            try {
                if (Util.isContainsChinese(src)) {
                    src = URLEncoder.encode(src, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return src;
    }

    public boolean getmIsMuti() {
        return mAttach != null;
    }
}
