package com.galderel.http.download.listener;

import com.galderel.http.download.DownLoadData;
import com.galderel.http.download.DownloadRunnable;

/**
 * Told after each chunk of a download with the bytes so far and the total.
 */
public interface DownloadProgressCallback {
    void onProgressUpdate(DownLoadData item, DownloadRunnable task, long downloadedBytes, long totalBytes);
}
