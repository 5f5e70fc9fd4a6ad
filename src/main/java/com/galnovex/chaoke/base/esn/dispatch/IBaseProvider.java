package com.galnovex.chaoke.base.esn.dispatch;

import android.content.Context;

import com.galnovex.sns.im.core.YYIMCallBack;

/**
 * One instance at a time is stored and fetched through BaseProviderHandler.
 */
public interface IBaseProvider {
    /**
     * 讨论组聊天
     * 
     * @param context 上下文
     * @param uid 讨论组id
     * @param name 讨论组名称
     */
    void startDiscussionChat(Context context, String uid, String name);

    void yyimLogin();

    void switchSpace(int spaceId, ProviderCallBack callBack);
    
    void requestLiveQrcode(String roomId, String id, YYIMCallBack callBack);
}
