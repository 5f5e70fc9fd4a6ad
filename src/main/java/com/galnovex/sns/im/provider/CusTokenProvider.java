/*
 * Fetches an IM token through the ESN API task and passes the parsed result to the caller's
 * callback. A missing access token fails at once with code 4003, and no request is sent. The reply
 * is parsed on a shared thread pool, so the callback runs on a pool thread, not on the thread that
 * delivered onPostExecute.
 */
package com.galnovex.sns.im.provider;

import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.YYToken;

public class CusTokenProvider extends ITokenProvider {

    @Override
    public void getToken(final YYIMCallBack<YYToken> yyimCallBack) {
        
        if(TextUtils.isEmpty(UserInfoManager.getInstance().getAccessToken())){
            if(yyimCallBack != null){
                yyimCallBack.onError(4003, "accessToken 为空");
            }
            
            return;
        }
        
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.IM, ESNConstants.RequestInterface.GET_IM_TOKEN, null, new MAsyncTask.OnTaskListener() {

            @Override
            public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {

            }

            @Override
            public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, final String result) {
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override public void run() {
                        try {
                            Jmodel jmodel = GsonUtils.getJmodel(result, YYToken.class);
                            // An error_code of "0" yields the token. Any other code, or a parse
                            // exception, reports 4003 with the raw reply text as the message.
                            if ("0".equals(jmodel.getError_code())) {
                                YYToken t = (YYToken) jmodel.getData();
                                if (yyimCallBack != null) {
                                    yyimCallBack.onSuccess(t);
                                }
                            } else {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(4003, result);
                                }
                            }
                        } catch (Exception e) {
                            if (yyimCallBack != null) {
                                yyimCallBack.onError(4003, result);
                            }
                        }
                    }
                });
                
            }
        });
        
    }
        
}
