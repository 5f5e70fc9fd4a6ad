package com.galnovex.sns.im.util.message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.provider.IESNApiProvider;

import java.io.File;

/**
 * Uploads the file of a media message to the IM file server; the callback gets the attachment
 * id. Documents may be taken over by the app (ESN upload).
 */
public class MessageResUploadTask {

    /** The kinds of uploaded files. */
    public enum MediaType {
        image, file, video, micVideo, doc
    }

    public void upload(final File file, final String name, final MediaType type, final boolean compress,
                       final ResHttpCallBack.ResUploadCallBack callBack) {
        IESNApiProvider esn = YYIMProviderHandler.getInstance().getEsnApiProvider();
        if (esn != null && esn.interceptUploadFile(file, type, callBack)) {
            return;
        }
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                YYIMSettings settings = YYIMChatManager.getInstance().getYmSettings();
                String url = settings.getFileServer() + "/" + settings.getEtpKey() + "/" + settings.getAppKey() + "/upload";
                YYHttpClient.post().url(url)
                        .addFile("file", name == null || name.length() == 0 ? file.getName() : name, file)
                        .addParams("token", token)
                        .addParams("mediaType", type.name())
                        .addParams("compress", String.valueOf(compress))
                        .addParams("uploader", YYIMSessionManager.getInstance().getFullUserId())
                        .build().execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Throwable e) {
                                callBack.onFailure(request, e);
                            }

                            @Override
                            public void onSuccess(String response) {
                                String attachId = response;
                                try {
                                    JSONObject json = JSON.parseObject(response);
                                    if (json != null && json.containsKey("attachId")) {
                                        attachId = json.getString("attachId");
                                    }
                                } catch (Exception e) {
                                    // plain text: the id itself
                                }
                                callBack.onProgress((int) file.length(), (int) file.length());
                                callBack.onSuccess(attachId);
                            }
                        });
            }

            @Override
            public void onError(int errno, String errMsg) {
                callBack.onFailure(null, new Exception(errMsg));
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
