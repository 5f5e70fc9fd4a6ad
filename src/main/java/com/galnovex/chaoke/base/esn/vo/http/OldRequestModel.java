/*
 * Deprecated request built from a NameValuePair list. It declares its own private mUrl, mRequsetId
 * and mIsPost, which hide the base fields, so setmUrl and setmIsPost on the base class do not
 * change what getUrl and getmIsPost here return. For POST requests the constructor adds the common
 * pairs to the caller's own list. getmNameValuePairs returns a reordered copy, while getPairsStr
 * writes the stored list raw and in order.
 */
package com.galnovex.chaoke.base.esn.vo.http;

import android.support.annotation.NonNull;

import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.ExtraNameValuePair;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@Deprecated
public class OldRequestModel extends AbsRequestModel {
    private List<NameValuePair> mNameValuePairs;
    private String mUrl;
    private String mRequsetId;
    private boolean mIsPost;
    private boolean mIsMuti;

    @Deprecated
    public OldRequestModel(String apiUrl,
                           List<NameValuePair> pairs, int policyType,
                           boolean isPost, boolean isMuti) {
        mIsMuti = isMuti;
        mNameValuePairs = pairs;
        // Adds to the list passed in, so the caller must pass a mutable list and will see the
        // added pairs.
        if (isPost) addBasePairs(mNameValuePairs);
        this.mPolicyType = policyType;
        mIsPost = isPost;
        mUrl = apiUrl;
    }

    public static void addBasePairs(List<NameValuePair> pairs) {
        pairs.add(new ExtraNameValuePair("vercode", ESNConstants.VERCODE));
        // Needs both ids to be strictly positive, unlike the base Map version, which only excludes
        // -1.
        if (UserInfoManager.getInstance().getQzId() > 0 && UserInfoManager.getInstance().getMuserId() > 0) {
            pairs.add(new ExtraNameValuePair("access_token", String.valueOf(UserInfoManager.getInstance().getAccessToken())));
            pairs.add(new ExtraNameValuePair("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId())));
            pairs.add(new ExtraNameValuePair("appType", ESNUrlConstants.APP_TYPE));
        }
    }

    public String getUrl() {
        return mUrl;
    }

    public List<NameValuePair> getmPairs() {
        return mNameValuePairs;
    }


    /**
     * The copies are plain BasicNameValuePair objects, so any ExtraNameValuePair subtype is not
     * kept.
     */
    public List<NameValuePair> getPairsWithOutEt() {
        List<NameValuePair> pairs = new ArrayList<>();
        for (NameValuePair pair : mNameValuePairs) {
            if (!"et".equals(pair.getName()))
                pairs.add(new BasicNameValuePair(pair.getName(), pair.getValue()));
        }
        return pairs;
    }

    public List<NameValuePair> getmNameValuePairs() {
        return sortCommonNamePairs(mUrl, mNameValuePairs);
    }

    @NonNull
    private static List<NameValuePair> sortCommonNamePairs(String url, List<? extends NameValuePair> nameValuePairs) {
        List<NameValuePair> commonPairs = new ArrayList<>();
        List<NameValuePair> extraPairs = new ArrayList<>();
        commonPairs.addAll(EncryptUtil.getNameValuePairs(url));
        for (int i = 0; i < nameValuePairs.size(); i++) {
            NameValuePair pair = nameValuePairs.get(i);
            String key = pair.getName();
            if (key.equalsIgnoreCase("attachment_image") || key.equalsIgnoreCase("attachment_file")
                    || key.equalsIgnoreCase("file_upload") || key.equalsIgnoreCase("v") || key.equalsIgnoreCase("avatar")) {
                extraPairs.add(pair);
            } else {
                commonPairs.add(pair);
            }
        }

        EncryptUtil.sortNameValuePairWithKT(commonPairs);
        commonPairs.addAll(extraPairs);
        return commonPairs;
    }

    public String getRequsetId() {
        return mRequsetId;
    }

    @Override
    public String getRequestPath() {
        StringBuilder sb = new StringBuilder();
        sb.append(mUrl).append("?");
        sb.append(getPairsStr());
        return sb.toString();
    }

    @Override
    public String getPairsStr() {
        // Names and values are written without URL encoding, and file-like pairs are not separated
        // out as they are in sortCommonNamePairs.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mNameValuePairs.size(); i++) {
            NameValuePair pair = mNameValuePairs.get(i);
            if (i != 0) sb.append("&");
            sb.append(pair.getName()).append("=").append(pair.getValue());
        }
        return sb.toString();
    }

    public boolean getmIsMuti() {
        return mIsMuti;
    }

    public boolean getmIsPost() {
        return mIsPost;
    }

}
