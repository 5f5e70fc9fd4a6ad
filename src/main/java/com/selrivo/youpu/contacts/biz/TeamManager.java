/*
 * Runs a network-only, paged search for groups by keyword and group type. The raw JSON string is
 * handed to the callback unparsed, with code 1, on the main thread. Empty responses, errors and
 * request start are reported through ResultUtil.
 */
package com.selrivo.youpu.contacts.biz;

import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.netlibrary.HttpParam;

import java.util.HashMap;
import java.util.Map;

public class TeamManager {
    /**
     * Used both as the request parameter key for the group type and exposed for other callers.
     */
    public static final String GROUP_TYPE = "group_type";


    /**
     * Page and page size go as strings; searchWord is put in unchanged, so a null keyword is
     * stored as a null map value.
     */
    public static void searchTeam(int page, int pageSize, String searchWord, final int groupType, final ExecCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(pageSize));
        params.put("keywords", searchWord);
        params.put(GROUP_TYPE,String.valueOf(groupType));
        final HttpParam httpParam = new HttpParam(UrlConsts.SEARCH_CROSS_GROUP_LIST_FOR_50, params, null);
        httpParam.setShowDialog(false);

        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {
            @Override
            public void onSuccess(final HttpResult httpResult) {
                if (httpResult == null) {
                    // Uses the ResultUtil overloads without an isShowError flag, unlike
                    // SpecialFollowManager.
                    ResultUtil.notifyEmptyResult((ResultCallback) callback);
                    return;
                }
                // Posting to the main handler makes onResult run on the main thread; the code 1 is
                // fixed here for every non-null response.
                ESNBaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(1, httpResult.getResult());
                    }
                });
            }

            @Override
            public void onError(HttpExceptionResult exceptionResult) {
               ResultUtil.notifyHttpError(exceptionResult, callback);
            }

            @Override
            public void onStartRequest() {
                ResultUtil.notifyPreExecute(callback);
            }
        });
    }
  
}
