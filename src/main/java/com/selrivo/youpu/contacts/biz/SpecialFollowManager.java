/*
 * Keeps an in-memory copy of the current user's special-follow list and of the member ids taken
 * from it, and wraps the HTTP calls that fetch one page, fetch the whole list, or batch-add
 * special follows. init, run on the shared thread pool, starts a full download and registers the
 * singleton with EventBus. Each successful full download replaces both cached lists and posts a
 * SpecialFollowEvent of type 1. A received event of type 2 starts a fresh network download.
 * isFollowed and the getters read the cached list, which is null until a download succeeds.
 */
package com.selrivo.youpu.contacts.biz;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.events.SpecialFollowEvent;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.vo.BaseListResBean;
import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.chaoke.base.esn.vo.SpecialFollowRespBean;
import com.galnovex.netlibrary.HttpParam;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialFollowManager {

    // 所有特别关注
    private List<SpecialFollowRespBean> mAllSpecialFollow;

    // 所有特别关注人的id(memberId)
    private List<String> mAllSpecialFollowMemberIds;

    private SpecialFollowManager(){

    };

    /**
     * Created lazily by getInstance and then shared by all callers.
     */
    private static SpecialFollowManager sInstance;


    /**
     * The first check skips locking once the instance exists; the second, inside the lock, stops
     * two threads that both saw null from creating two instances.
     */
    public static  SpecialFollowManager getInstance(){
        if(sInstance != null){
            return sInstance;
        }

        synchronized (SpecialFollowManager.class){
            if(sInstance != null){
                return sInstance;
            }
            sInstance = new SpecialFollowManager();
            return sInstance;
        }
    }

    /**
     * Fetches one page of special follows, sending page and count as string parameters; unlike the
     * full-list request, forceRefresh is set false here, and the caller chooses the cache policy
     * and whether a dialog shows.
     */
    public void getEspecialFollowList(int page, int count, HttpManager.RequestPolicy requestPolicy, boolean showDialog, boolean isShowError, final ExecCallback<BaseListResBean<SpecialFollowRespBean>> callback) {

        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));

        final HttpParam httpParam = new HttpParam(UrlConsts.GET_ESPECIAL_FOLLOW_LISTS, params, null);
        httpParam.setShowDialog(showDialog);
        httpParam.setForceRefresh(false);
        HttpManager.doGetAsync(httpParam, requestPolicy, new IHttpNewCallback(){
            @Override
            public void onSuccess(HttpResult httpResult) {
                // A null HttpResult is reported as an empty result; the callback is cast because
                // that ResultUtil overload takes a ResultCallback.
                if (httpResult == null) {
                    ResultUtil.notifyEmptyResult(isShowError, (ResultCallback) callback);
                    return;
                }
                // The anonymous TypeToken subclass keeps the generic type, so Gson can build
                // BaseListResBean<SpecialFollowRespBean> and not a raw map.
                BaseListResBean<SpecialFollowRespBean> result = GsonUtils.toObject(httpResult.getResult(), new TypeToken<BaseListResBean<SpecialFollowRespBean>>() {
                }.getType());
                ResultUtil.notifyResult(result, isShowError, callback);
            }

            @Override
            public void onError(HttpExceptionResult exceptionResult) {
                ResultUtil.notifyHttpError(exceptionResult, isShowError, callback);
            }

            @Override
            public void onStartRequest() {
                ResultUtil.notifyPreExecute(isShowError, callback);
            }

        });
    }

    /**
     * Posts the ids in esn under the "esMids" key, network only and without a dialog;
     * String.valueOf turns a null esn into the text "null".
     */
    public void batchAddExpecialFollow(String esn, boolean isShowError, final ExecCallback<BaseRespBean> callback) {

        Map<String, String> params = new HashMap<>();
        params.put("esMids", String.valueOf(esn));

       final HttpParam httpParam = new HttpParam(UrlConsts.BATCH_ADD_EXPECIAL_FOLLOW, params, null);
        httpParam.setShowDialog(false);
        HttpManager.doPostAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback(){
            @Override
            public void onSuccess(HttpResult httpResult) {
                if (httpResult == null) {
                    ResultUtil.notifyEmptyResult(isShowError, (ResultCallback) callback);
                    return;
                }
                BaseRespBean baseRespBean = GsonUtils.toObject(httpResult.getResult(), new TypeToken<BaseRespBean>() {
                }.getType());
                ResultUtil.notifyResult(baseRespBean, isShowError, callback);
            }

            @Override
            public void onError(HttpExceptionResult exceptionResult) {
                ResultUtil.notifyHttpError(exceptionResult, isShowError, callback);
            }

            @Override
            public void onStartRequest() {
                ResultUtil.notifyPreExecute(isShowError, callback);
            }

        });
    }

    /**
     * Requests the complete list with no parameters and forceRefresh set true; this is the call
     * that downloadAllEspecialFollowList builds on.
     */
    public void requestAllEspecialFollowList( HttpManager.RequestPolicy requestPolicy, boolean isShowError, final ExecCallback<BaseListResBean<SpecialFollowRespBean>> callback) {

        Map<String, String> params = new HashMap<>();

        final HttpParam httpParam = new HttpParam(UrlConsts.GET_ALL_ESPECIAL_FOLLOW_LISTS, params, null);
        httpParam.setShowDialog(false);
        httpParam.setForceRefresh(true);
        HttpManager.doGetAsync(httpParam, requestPolicy, new IHttpNewCallback(){
            @Override
            public void onSuccess(HttpResult httpResult) {
                if (httpResult == null) {
                    ResultUtil.notifyEmptyResult(isShowError, (ResultCallback) callback);
                    return;
                }
                BaseListResBean<SpecialFollowRespBean> result = GsonUtils.toObject(httpResult.getResult(), new TypeToken<BaseListResBean<SpecialFollowRespBean>>() {
                }.getType());
                ResultUtil.notifyResult(result, isShowError, callback);
            }

            @Override
            public void onError(HttpExceptionResult exceptionResult) {
                ResultUtil.notifyHttpError(exceptionResult, isShowError, callback);
            }

            @Override
            public void onStartRequest() {
                ResultUtil.notifyPreExecute(isShowError, callback);
            }

        });
    }

    /**
     * Refreshes the shared cache with errors suppressed; the caller gets no result, only the type
     * 1 event on success.
     */
    public void downloadAllEspecialFollowList(HttpManager.RequestPolicy requestPolicy){
        requestAllEspecialFollowList(requestPolicy, false, new ExecCallback<BaseListResBean<SpecialFollowRespBean>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResult(int code, BaseListResBean<SpecialFollowRespBean> bean) {
                handleResult(code, bean);
            }

            private void handleResult(int code, BaseListResBean<SpecialFollowRespBean> bean) {
                // Only when the status check passes are the cached lists replaced; on failure the
                // previous lists stay as they were.
                boolean isOk = ResultUtil.checkStatusAndResponse(ESNBaseApplication.getContext(), code, bean, true);
                if (isOk) {
                    mAllSpecialFollow = bean.getData();
                    // Must follow the assignment above, because genSpecialFollowMemberIds reads
                    // mAllSpecialFollow.
                    mAllSpecialFollowMemberIds = genSpecialFollowMemberIds();
                    // onEventMainThread ignores type 1, so announcing the update does not start
                    // another download.
                    EventBus.getDefault().post(new SpecialFollowEvent(1));
                }
            }
        });
    }

    /**
     * Returns the cached list itself, null before the first successful download.
     */
    public List<SpecialFollowRespBean> getAllSpecialFollow() {
        return mAllSpecialFollow;
    }

    /**
     * 抽取出所有特别关注人的id
     */
    private List<String> genSpecialFollowMemberIds(){
        // Gives an empty list, not null, when the cache is null or empty; null beans and blank ids
        // are skipped and duplicates kept, so [a, null, "", a] yields [a, a].
        List<String> allSpecialFollowMemberIds = new ArrayList<>();
        if ( mAllSpecialFollow != null && mAllSpecialFollow.size()> 0){
            for (SpecialFollowRespBean specialFollow : mAllSpecialFollow){

                if (specialFollow != null && !TextUtils.isEmpty(specialFollow.getMemberId())){
                    allSpecialFollowMemberIds.add(specialFollow.getMemberId());
                }
            }

        }
        return allSpecialFollowMemberIds;
    }

    /**
     * Null until a download succeeds, even though genSpecialFollowMemberIds itself never returns
     * null.
     */
    public List<String> getAllSpecialFollowMemberIds() {
        return mAllSpecialFollowMemberIds;
    }


    /**
     * The download is started before registering, and both run on a pool thread, not the caller's.
     */
    public void init() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                downloadAllEspecialFollowList(HttpManager.RequestPolicy.CACHE_OR_NET);
                try {
                    // Registering the same subscriber twice makes EventBus throw, so a repeated
                    // init call lands in this catch and only prints the trace.
                    EventBus.getDefault().register(SpecialFollowManager.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * EventBus delivers this handler on the main thread; only type 2 triggers a reload, which
     * bypasses the cache and saves the fresh response.
     */
    public void onEventMainThread(SpecialFollowEvent event) {
        if(event == null)
            return;
        if(event.getType() == 2){ // 更新数据
            downloadAllEspecialFollowList(HttpManager.RequestPolicy.NET_AND_SAVE_CACHE);
        }
    }


    /**
     * 是否已经关注
     */
    public boolean isFollowed(String memberId){
        // Scans the full bean list, not mAllSpecialFollowMemberIds; with no cached list the answer
        // is false.
        if(mAllSpecialFollow != null){
            for (SpecialFollowRespBean bean : mAllSpecialFollow) {
                if(bean != null && StringUtil.equals(bean.getMemberId(), memberId)){
                    return true;
                }
            }
        }
        return false;
    }
}
