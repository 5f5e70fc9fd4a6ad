/*
 * Reports download progress: total bytes, completed bytes, percent and the item.
 */
package com.galderel.http.callback;

import com.galderel.http.download.DownLoadData;

public interface ProgressCallback {
    void onProgress(long totalLen, long doneLen, int progress, DownLoadData item);
}
