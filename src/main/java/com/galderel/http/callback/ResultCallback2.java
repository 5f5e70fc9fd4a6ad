/*
 * Reports an upload request's outcome: result data on success, or an error code and message on
 * failure.
 */
package com.galderel.http.callback;

import com.galderel.http.request.UploadRequest;

public interface ResultCallback2 {
    void onSuccess(UploadRequest request, Object data);

    void onFailure(UploadRequest request, int errorCode, String errorCodeMessage);
}
