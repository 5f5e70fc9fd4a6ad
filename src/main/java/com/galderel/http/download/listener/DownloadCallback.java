package com.galderel.http.download.listener;

import com.galderel.http.download.DownloadRunnable;

import java.io.File;

/**
 * Told once when a download ends: with the written file, or with a DownloadStatus code and a message.
 */
public interface DownloadCallback {
    void onDownloadSucc(DownloadRunnable task, File file);

    void onDownloadFailed(DownloadRunnable task, int errorCode, String errorData);
}
