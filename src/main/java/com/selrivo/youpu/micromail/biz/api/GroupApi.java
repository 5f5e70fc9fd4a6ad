/*
 * Asks the server, through MAsyncTask in the IM category, for the discussion group bound to a
 * source given by type and id within a cross space. The raw response is parsed into a Jmodel on a
 * CommonThreadPoolExecutor thread rather than the main thread. The callbacks are then posted back
 * to the main handler. A null callback is accepted: the request still runs and its result is
 * simply dropped.
 */
package com.selrivo.youpu.micromail.biz.api;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.HashMap;
import java.util.Map;

public class GroupApi {
    public static void createDiscussion(int crossSpaceId, String from_type, String from_id, final ResultCallback2 callback) {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("from_type", from_type);
        dataMap.put("from_id", from_id);
        dataMap.put("crossSpaceId", String.valueOf(crossSpaceId));
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.IM,
                ESNConstants.RequestInterface.ACTION_GET_BIND_DGROUP, dataMap, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String result) {
                        final String resultJson = result;
                        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                final Jmodel jModel = GsonUtils.getJmodel(resultJson,null);
                                ESNBaseApplication.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An error_code of "0" first triggers onSuccess with the
                                        // raw JSON string, not the parsed model. onResponse then
                                        // runs for every response, success or not, so callers see
                                        // the two calls in that order.
                                        if ("0".equals(jModel.getError_code())) {
                                            if (callback != null) {
                                                callback.onSuccess(resultJson);
                                            }
                                        }
                                        if (callback != null) {
                                            callback.onResponse(jModel);
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
                    }
                });
    }

}
