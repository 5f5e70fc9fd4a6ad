/*
 * Holder for one download: caller tag, URL, target file, and the finish and progress callbacks the
 * runnable reports to. DownloadManager fills the callbacks with its own listeners, and
 * DownloadRunnable reads them once in its constructor.
 */
package com.galderel.http.download;

import com.galderel.http.download.listener.DownloadCallback;
import com.galderel.http.download.listener.DownloadProgressCallback;

import java.io.File;

public class DownloadRequest {
    /**
     * Combined with the URL's hashCode to tag the HTTP call.
     */
    private String tag;
    private String url;
    private File file;
    private DownloadCallback finishCallback;
    private DownloadProgressCallback progressCallback;

    public DownloadRequest(String tag, String url, File file, DownloadCallback finishCallback,
                           DownloadProgressCallback progressCallback) {
        this.tag = tag;
        this.url = url;
        this.file = file;
        this.finishCallback = finishCallback;
        this.progressCallback = progressCallback;
    }

    public String getTag() {
        return tag;
    }

    public DownloadCallback getFinishCallback() {
        return finishCallback;
    }

    public DownloadProgressCallback getProgressCallback() {
        return progressCallback;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

}
