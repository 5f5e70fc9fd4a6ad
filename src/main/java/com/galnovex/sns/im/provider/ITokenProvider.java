package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.YYToken;

/**
 * Gives the IM login token. The synchronous pair may answer null; then the asynchronous call is
 * used.
 */
public abstract class ITokenProvider {

    public String getToken() {
        return null;
    }

    public String getExpiration() {
        return null;
    }

    public abstract void getToken(YYIMCallBack<YYToken> callBack);
}
