/*
 * Loads one page of log entries for a mail and hands them back as a List<MemailLog>. The page
 * number is worked out from how many entries the caller already holds, and the request runs
 * through MAsyncTask. The JSON is parsed on a pool thread with a TypeToken so the data comes back
 * as a typed list. The callbacks run on the main handler, with onSuccess before onResponse.
 */
package com.selrivo.youpu.micromail.biz.api;

import com.google.gson.reflect.TypeToken;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.MemailLog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailLogApi {
    public static void fetchLogs(int crossSpaceId, String emailId, int count, int size, final ResultCallback2<List<MemailLog>> callback) {
        Map<String, String> dataMap = new HashMap<String, String>();
        // count is how many entries are already loaded and size is the page size, which must be
        // positive. The next page is ceil(count/size)+1: 0 of 10 gives 1, 20 gives 3, and 25 gives
        // ceil(2.5)+1 = 4. The float cast keeps the division from truncating.
        int page = (int) Math.ceil((float) count / size) + 1;
        dataMap.put("email_id", emailId);
        dataMap.put("page", String.valueOf(page));
        dataMap.put("count", String.valueOf(size));
        dataMap.put("crossSpaceId", String.valueOf(crossSpaceId));
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.MESSAGE,
                ESNConstants.RequestInterface.INVOKE_MESSAGE_LOG, dataMap, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String result) {
                        final String resultJson = result;
                        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // The TypeToken keeps the generic element type, which the
                                // unchecked cast of getData below relies on.
                                Type type = new TypeToken<List<MemailLog>>() {
                                }.getType();
                                final Jmodel jModel = GsonUtils.getJmodel(resultJson, type);
                                ESNBaseApplication.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ("0".equals(jModel.getError_code())) {
                                            List<MemailLog> memailLogs = (List<MemailLog>) jModel.getData();
                                            // An empty or missing list never reaches onSuccess;
                                            // the caller sees that case only through onResponse,
                                            // which always follows.
                                            if (callback != null && memailLogs != null && memailLogs.size() > 0) {
                                                callback.onSuccess(memailLogs);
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
