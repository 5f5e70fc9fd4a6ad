package com.galnovex.sns.im.provider;

import android.content.Context;
import android.os.Bundle;

import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.vo.BaseListResBean;
import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.chaoke.base.esn.vo.ImApp;
import com.galnovex.chaoke.base.esn.vo.MemberInfoRespBean;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.YYMessage;

import java.util.List;

import org.json.JSONObject;

/**
 * ESN接口提供者。
 */
public interface IEsnApiProvider {
    

    /**
     * 返回应用信息
     * @param appId
     * @param appType
     * @return
     */
    public ImApp getApp(String appId, String appType);
    
    /**
     * 分享收藏
     * @param type
     * @param msg
     */
    public void addFavorite(int type, String msg, int appType, String appId, int contentType, String favoriteUrl, YYIMCallBack<BaseRespBean> callBack);
    
    /**
     * Overload that takes a list of items instead of one message. The outcome is delivered through
     * callBack.
     */
    public void addFavorite(List<String> itemList, YYIMCallBack<BaseRespBean> callBack);
   
    public Bundle getWebBrowserBundle(String shortUrl);
    public void switchSpace(int spacePosition, YYIMCallBack callBack);
    
    /**
     * 生成消息的扩充信息串
     * @param message
     * @return 接口返回组装好的数据
     */
    public String genMessageExtra(YYMessage message);

    /**
     * 创建日历
     * @param ctx
     * @param subject
     * @param reminderTime
     * @param attendeeNumbers
     * @param scheduleId
     * @param callBack
     */
    public void createSchedule(Context ctx, String subject, long reminderTime, String[] attendeeNumbers, String scheduleId, YYIMCallBack callBack);

    public void sendPushData(JSONObject jsonObject);

    /**
     * 返回所有的特殊关注人员，供通知使用
     * @return
     */
    public List<String> getAllSpecialFollow();

    public String getFollowEmptyUrl();

    /**
     * Returns the content with its token replaced. An implementation with nothing to replace
     * should return the content unchanged.
     */
    public String replaceQYJToken(String content);

    /**
     * esnIds is one String, not a list. The member data is delivered through the callback rather
     * than returned.
     */
    public void batchGetMemberInfos(String esnIds, ExecCallback<BaseListResBean<MemberInfoRespBean>> ExecCallback);

    public void joinMeeting(String meetingId, String pwd);

    public int getFavoriteType(YYMessage msg);

    /**
     * 唤起 RN 模块
     * @param context
     * @param moduleName
     * @param func
     * @param data
     */
    void sendRNData(Context context, String moduleName, String func, Bundle data);
}
