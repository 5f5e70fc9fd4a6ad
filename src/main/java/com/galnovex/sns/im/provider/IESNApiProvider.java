package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.util.message.MessageResUploadTask;
import com.galnovex.sns.im.util.message.ResHttpCallBack;

import java.io.File;
import java.util.Map;

/**
 * What the IM needs from the ESN app: its token, common parameters and upload of documents.
 */
public abstract class IESNApiProvider {

    public abstract String getAccessToken();

    /** True when the app uploads the file itself; it then reports to the callback. */
    public abstract boolean interceptUploadFile(File file, MessageResUploadTask.MediaType type, ResHttpCallBack.ResUploadCallBack callBack);

    public abstract Map<String, String> autoAppendEsnParams(Map<String, String> params);

    public abstract void loadApp(String url);

    public abstract boolean isDebug();

    public abstract int getAppType();

    public abstract String getVersion();

    public abstract String getQzid();
}
