/*
 * Wraps the topic server calls: fetching recommended topics, creating a topic, and uploading a
 * file. It is used through a single lazily created instance. Recommended topics go through
 * HttpManager, and every callback is posted to the main handler, so RequestCallback always runs on
 * that thread. Creating a topic and uploading a file go through MAsyncTask, which returns results
 * to the listener passed in.
 */
package com.selrivo.youpu.app.topic;

import android.text.TextUtils;

import com.selrivo.youpu.MainApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.manager.QzAPIManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;
import com.galnovex.netlibrary.HttpParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TopicApi {

    /**
     * volatile makes the fully built instance visible to other threads during the double-checked
     * lock in getInstance.
     */
    private volatile static TopicApi instance;

    private TopicApi(){}

    /**
     * Double-checked locking: the unlocked check avoids the lock once the instance exists, and the
     * second check inside the lock stops two threads from both creating one.
     */
    public static TopicApi getInstance() {
        if (instance == null) {
            synchronized (QzAPIManager.class) {
                if (instance == null) {
                    instance = new TopicApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取推荐（热门）话题
     */
    public void getRecommendTopics(HttpManager.RequestPolicy pl, final RequestCallback callback) {

        // The URL is used without query or body parameters.
        HttpParam httpParam = new HttpParam(UrlConsts.URL_GET_RECOMMEND_TOPIC_LIST, null, null);
        httpParam.b(true);
        com.galnovex.chaoke.base.esn.http.HttpManager.doGetAsync(httpParam, pl, new IHttpNewCallback() {
            @Override
            public void onStartRequest() {
                if (callback != null) {
                    MainApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStart();
                        }
                    });
                }
            }

            // A null result is passed on as code 4 with no data. Otherwise the raw result body is
            // passed on with code 1.
            @Override
            public void onSuccess(final HttpResult result) {
                if (callback != null) {
                    if (null == result) {
                        MainApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(4, null);
                            }
                        });
                    } else {
                        MainApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(1, result.getResult());
                            }
                        });
                    }
                }

            }

            @Override
            public void onError(final HttpExceptionResult result) {
                // When the exception carries an error code, that code is forwarded. If the result
                // or its exception is null, code 5 is used instead.
                if (callback != null) {
                    if (result != null && result.getException() != null) {
                        MainApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(result.getException().getErrorCode(), null);
                            }
                        });
                    } else {
                        MainApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(5, null);
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * 添加新的话题
     */
    public void addTopic(String subject, String desc, String filepath, MAsyncTask.NewOnTaskListener listener) {
        // The new topic's name, description and file path are sent together with the current
        // user's id, which is turned into a string by concatenation.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("name", subject);
        parameters.put("filepath", filepath);
        parameters.put("desc", desc);
        parameters.put("member_id", UserInfoManager.getInstance().getMuserId() + "");

        MAsyncTask.doGet(
                new NewRequestModel(ESNConstants.URL_INVOKE + ESNConstants.RequestInterface.INVOKE_TOPIC_ADDTOPIC.getValue(),
                        parameters),
                new CommonDataParser(null), listener);
    }


    /**
     * 上传文件
     */
    public void uploadFile(String filepath, MAsyncTask.OnTaskListener listener) {
        // With an empty or null path it returns at once and the listener is never called, so
        // callers get no reply.
        if (TextUtils.isEmpty(filepath)) {
            return;
        }
        List<NameValuePair> files = new ArrayList<NameValuePair>();
        // The local file path is sent under the form field name file_upload.
        files.add(new BasicNameValuePair("file_upload", filepath));
        MAsyncTask.mutilsInvokeApi(null, ESNConstants.URL_INVOKE, ESNConstants.InvokeRequestCategory.FILESYS,
                ESNConstants.RequestInterface.ACTION_ONLY_UPLOAD_FILE, listener, files);
    }
}
