/*
 * Default ESN provider that returns neutral values: empty strings for the token, version and qzid,
 * false for upload interception and debug, and 0 for the app type. loadApp does nothing.
 */
package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.util.message.MessageResUploadTask;
import com.galnovex.sns.im.util.message.ResHttpCallBack;

import java.io.File;
import java.util.Map;

/**
 * ESN接口提供者的默认实现。
 */
public class EsnApiProvider extends IESNApiProvider {

    @Override
    public String getAccessToken() {
        return "";
    }

    @Override
    public boolean interceptUploadFile(File meidaFile, MessageResUploadTask.MediaType mediaType,
                                       ResHttpCallBack.ResUploadCallBack callBack) {
        return false;
    }

    @Override
    public Map<String, String> autoAppendEsnParams(Map<String, String> params) {
        // Returns the same map it was given, so no parameters are appended.
        return params;
    }

    @Override
    public void loadApp(String appId) {

    }
    
    @Override
    public boolean isDebug() {
        return false;
    }
    
    @Override
    public int getAppType() {
        return 0;
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public String getQzid() {
        return "";
    }
}
