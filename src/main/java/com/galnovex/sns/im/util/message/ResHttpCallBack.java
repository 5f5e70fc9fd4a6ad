package com.galnovex.sns.im.util.message;

import com.galnovex.sns.im.http.Request;

/**
 * Callbacks of the transfer of a message's file.
 */
public class ResHttpCallBack {

    public interface ResDownloadCallBack {

        void onProgress(int current, int total);

        /** Called with the local path of the downloaded file. */
        void onSuccess(String filePath);

        void onFailure(Request<?> request, Throwable t);
    }

    public interface ResUploadCallBack {

        void onProgress(int current, int total);

        /** Called with the server's answer. */
        void onSuccess(String response);

        void onFailure(Request request, Throwable t);
    }
}
