package com.galderel.http.upload;

import android.content.Context;
import android.text.TextUtils;

import com.galderel.http.callback.ProgressCallback;
import com.galderel.http.callback.ProgressListener;
import com.galderel.http.callback.ResultCallback2;
import com.galderel.http.download.DownLoadData;
import com.galderel.http.download.DownloadStatus;
import com.galderel.http.request.UploadRequest;
import com.galderel.http.task.DownloadTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uploads files one request at a time on the calling thread (a multipart POST through
 * MultipartUploader) and keeps the running uploads so that they can be paused, resumed and
 * cancelled by tag and file path.
 */
public class UploadManager {

    private static UploadManager instance;

    private final Uploader uploader = new MultipartUploader();
    private final List<ActiveUpload> activeUploads = new ArrayList<ActiveUpload>();

    private UploadManager() {
    }

    public static synchronized UploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    /**
     * Uploads filePath to url with params as form fields. Blocks until the server answers and
     * returns its reply text, or null on failure (then callback.onFailure is told).
     */
    public Object upload(DownloadTask task, Map<String, String> params, String tag, String filePath,
                         String contentType, String url, ProgressCallback progressCallback,
                         ResultCallback2 callback, DownLoadData data) {
        UploadRequest request = new UploadRequest(tag, url, filePath, contentType, params);
        ActiveUpload active = new ActiveUpload(request, task, progressCallback, data);
        synchronized (activeUploads) {
            activeUploads.add(active);
        }
        try {
            String result = uploader.upload(request, active);
            if (callback != null) {
                callback.onSuccess(request, result);
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(request, DownloadStatus.ERROR_EXCEPTION, e.getMessage());
            }
            return null;
        } finally {
            synchronized (activeUploads) {
                activeUploads.remove(active);
            }
        }
    }

    public void pauseTask(String tag, String path) {
        for (ActiveUpload active : find(tag, path)) {
            active.setPaused(true);
        }
    }

    public void resumeTask(String tag, String path) {
        for (ActiveUpload active : find(tag, path)) {
            active.setPaused(false);
        }
    }

    public void cancelTask(String tag, String path) {
        for (ActiveUpload active : find(tag, path)) {
            active.cancel();
            uploader.cancel(active.request);
        }
    }

    /**
     * An empty tag matches every running upload.
     */
    private List<ActiveUpload> find(String tag, String path) {
        List<ActiveUpload> found = new ArrayList<ActiveUpload>();
        synchronized (activeUploads) {
            for (ActiveUpload active : activeUploads) {
                if (TextUtils.isEmpty(tag) || (tag.equals(active.request.getTag())
                        && (path == null || path.equals(active.request.getFilePath())))) {
                    found.add(active);
                }
            }
        }
        return found;
    }

    /**
     * Passes the byte counts on as a percent; while paused it holds the writing thread, which
     * stalls the request body until resume or cancel.
     */
    private static class ActiveUpload implements ProgressListener {
        final UploadRequest request;
        final DownloadTask task;
        final ProgressCallback progressCallback;
        final DownLoadData data;
        private boolean paused;
        private boolean cancelled;

        ActiveUpload(UploadRequest request, DownloadTask task, ProgressCallback progressCallback, DownLoadData data) {
            this.request = request;
            this.task = task;
            this.progressCallback = progressCallback;
            this.data = data;
        }

        synchronized void setPaused(boolean paused) {
            this.paused = paused;
            notifyAll();
        }

        synchronized void cancel() {
            cancelled = true;
            notifyAll();
        }

        @Override
        public void reportProgress(long downedLen, long totalLen) {
            int progress = (int) (downedLen * 100 / (totalLen <= 0 ? 1 : totalLen));
            if (task != null && !task.isCollected()) {
                task.setProgress(progress);
            }
            if (progressCallback != null) {
                progressCallback.onProgress(totalLen, downedLen, progress, data);
            }
            synchronized (this) {
                while (paused && !cancelled) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }
}
