/*
 * Holds data for the current session in one lazily created singleton. The QR-code parameters are
 * kept in a single field. The extra token and the user info are stored per account, keyed through
 * generateKeyByUserAndQz(), so each put and get depends on what UserInfoManager reports at the
 * time of the call.
 */
package com.galnovex.chaoke.base.esn.manager;

import com.galnovex.chaoke.base.esn.vo.ExtraTokenBean;
import com.galnovex.chaoke.base.esn.vo.QrcodeConfiguredParams;
import com.galnovex.chaoke.base.esn.vo.YhtUserInfo;

import java.util.HashMap;

public class BaseDataManager {
    private volatile static BaseDataManager mInstance;
    private QrcodeConfiguredParams.ParamsData params;
    private HashMap<String, ExtraTokenBean.ExtraToken> tokenHashMap = new HashMap<>();
    private HashMap<String, YhtUserInfo.DataBean> yhtUserInfoMap = new HashMap<>();

    private BaseDataManager() {
    }

    /**
     * Double-checked locking: the volatile field makes sure other threads see a fully built
     * instance, and the second null check inside the lock stops two threads from each creating
     * one.
     */
    public static BaseDataManager getInstance() {
        if (mInstance == null) {
            synchronized (BaseDataManager.class) {
                if (mInstance == null) {
                    mInstance = new BaseDataManager();
                }
            }
        }
        return mInstance;
    }

    public void setQrcodeConfiguredParams(QrcodeConfiguredParams.ParamsData params) {
        this.params = params;
    }

    public QrcodeConfiguredParams.ParamsData getQrcodeConfiguredParams() {
        return params;
    }

    /**
     * Under the key of the current user and qz id. After switching account, getExtraToken() looks
     * up the new key and returns null until a value is put for that key.
     */
    public void putExtraToken(ExtraTokenBean.ExtraToken extraToken) {
        String key = generateKeyByUserAndQz();
        tokenHashMap.put(key, extraToken);
    }

    public ExtraTokenBean.ExtraToken getExtraToken() {
        return tokenHashMap.get(generateKeyByUserAndQz());
    }

    public void putYhtUserInfo(YhtUserInfo.DataBean yhtUserInfo) {
        String key = generateKeyByUserAndQz();
        yhtUserInfoMap.put(key, yhtUserInfo);
    }

    public YhtUserInfo.DataBean getYhtUserInfo() {
        return yhtUserInfoMap.get(generateKeyByUserAndQz());
    }

    /**
     * Joins the two ids with an underscore. For example, user "u1" with qz id "42" gives the key
     * "u1_42".
     */
    public String generateKeyByUserAndQz() {
        return UserInfoManager.getInstance().getMuserId() + "_" + UserInfoManager.getInstance().getQzId();
    }
}
