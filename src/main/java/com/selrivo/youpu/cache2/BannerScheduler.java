/*
 * Waits delayTime milliseconds on the shared scheduled executor, then calls the AD operate-banner
 * interface with place_id set to "1". When that call posts its result, the code records in shared
 * preferences that the advertise request was made and passes the result on to the caller's
 * listener.
 */
package com.selrivo.youpu.cache2;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * 延迟获取Banner数据
 */
public class BannerScheduler {

    public static void scheduleBannerRequest(int delayTime,final MAsyncTask.OnTaskListener listener) {

        // With a null listener nothing is scheduled, so no request is made and the preference flag
        // is not set.
        if(listener!=null){
            CommonThreadPoolExecutor.getInstance().getExecutor().schedule(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("place_id", "1");
                    MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.AD,
                            ESNConstants.RequestInterface.INVOKE_AD_GET_OPERATE_BANNER, params, new MAsyncTask.OnTaskListener() {
                        @Override
                        public void onPreExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface request) {

                        }
                        @Override
                        public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface request, String response) {
                            // The flag is saved before the caller's listener runs, and on every
                            // post-execute callback whatever the response holds; onPreExecute is
                            // not forwarded to the caller.
                            SharedPreferencesUtil.saveBoolean(ESNBaseApplication.getContext(), ESNConstants.PrefsConfig.PREFS_KEY_IS_REQUEST_ADVERTISE, true);
                            listener.onPostExecute(message,request,response);
                        }
                    });
                }
            },delayTime, TimeUnit.MILLISECONDS);
        }

    }

}
