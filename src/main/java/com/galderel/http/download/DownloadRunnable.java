/*
 * Performs one download on an executor thread: sends a GET for the request URL, asking with a
 * Range header for the rest when the target file already has bytes, then streams the body to the
 * file in 10 KB chunks and reports each chunk to the progress callback. The loop ends at end of
 * stream or once pause or cancel sets its flag; the finish callback then reports success only when
 * neither flag is set. DownloadManager creates one per request and drives pause, resume and cancel
 * from other threads through the atomic flags.
 */
package com.galderel.http.download;

import android.util.Log;

import com.galderel.http.HttpExecutor;
import com.galderel.http.util.FileUtils2;
import com.galderel.http.download.listener.DownloadCallback;
import com.galderel.http.download.listener.DownloadProgressCallback;
import com.galderel.http.task.DownloadTask;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 下载文件。。文件从url下载之后，获得DownloadRequest对象，从中拿出file对象，做文件输出流
 */
public class DownloadRunnable implements Runnable {

    /**
     * Set from other threads by cancel and pause; checked before the request and on every loop
     * pass.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private AtomicBoolean paused = new AtomicBoolean(false);
    private long downloadedBytes;
    private long totalBytes;
    private DownLoadData item;
    private DownloadRequest request;

    private DownloadCallback finishCallback;
    private DownloadProgressCallback progressCallback;
    private boolean finished = false;
    private DownloadManager manager;

    /**
     * Volatile because updateProgress reads it on the main thread, copying it to a local first.
     */
    private volatile DownloadTask task;


    public DownloadRunnable(DownLoadData item, DownloadRequest request, DownloadManager manager, DownloadTask task) {
        this.request = request;
        this.item = item;
        this.finishCallback = request.getFinishCallback();
        this.progressCallback = request.getProgressCallback();
        this.manager = manager;
        this.task = task;

    }

    public boolean isFinished() {
        return finished;
    }


    /**
     * 检测目标文件的已下载长度，文件不存在时创建。
     *
     * @param file 目标文件。
     * @return 已下载长度。
     */
    private long getExistingLength(File file) {
        // Returns 0 and creates an empty file when it is missing; a failed create is only logged.
        long existingLength = 0;
        file.length();
        if (file.exists()) {
            existingLength = file.length();
        } else {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return existingLength;
    }

    public void resume() {
        // Clears the flag only; run does not restart here, since a pause during the loop ends run
        // and the manager drops the runnable, so a new startDownload is needed.
        synchronized (paused) {
            paused.set(false);
            paused.notify();// 唤醒暂停任务
        }
    }

    public void pause() {
        synchronized (paused) {
            paused.set(true);
            paused.notify();
        }
    }


    public void run() {
        // Work cancelled or paused before it starts ends here with no request and no callback.
        if (isCancelled() || paused.get()) {
            return;
        }
        long existingLength = request.getFile().length();
        Request.Builder builder = new Request.Builder().url(request.getUrl()).tag(buildTag(request));
        // A partly written file asks the server for the rest: a 4096-byte file sends bytes=4096-.
        if (existingLength > 0) {
            builder.header("Range", "bytes=" + existingLength + "-");
        }
        Request okRequest = builder.build();

        long currentTime = System.currentTimeMillis();
        Log.i("UrlManager", "start download time = " + 0);
        try {
            Response response = HttpExecutor.execute(okRequest);
            Log.i("UrlManager", "request download success time = " + (System.currentTimeMillis() - currentTime));
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                long total = body.contentLength();
                // This range string is only logged; getExistingLength also creates the file if it
                // is missing.
                String Range = "bytes=" + String.valueOf(getExistingLength(request.getFile()))
                        + "-" + total;
                Log.i("UrlManager", "range" + Range);
                response.header("Content-Range", Range);
                InputStream inputStream = body.byteStream();
                BufferedOutputStream out = null;
                try {
                    FileUtils2.prepareFile(request.getFile());
                    // A 206 answer carries only the missing range, so append mode keeps the bytes
                    // already in the file and writes the new ones after them.
                    boolean partial = response.code() == 206;
                    out = new BufferedOutputStream(new FileOutputStream(request.getFile(), partial));
                    long sum = 0;
                    byte[] buffer = new byte[10 * 1024];

                    // For a 206 answer sum starts at the file's current length, so reported progress
                    // includes earlier bytes while total is this response's length.
                    sum = partial ? request.getFile().length() : 0;
                    int len;
                    // Each pass re-reads both flags, so pause or cancel stops writing after the
                    // current chunk; bytes already written stay in the file for a later Range
                    // request.
                    while ((len = inputStream.read(buffer)) != -1 && !paused.get() && !isCancelled()) {
                        out.write(buffer, 0, len);
                        sum += len;
                        downloadedBytes = sum;
                        totalBytes = total;
                        // A flag raised between the loop check and here still reports the chunk,
                        // but marks the item paused.
                        if (progressCallback != null && !paused.get() && !isCancelled()) {
                            item.setIsPause(false);
                            progressCallback.onProgressUpdate(item, this, sum, total);
                        } else {
                            item.setIsPause(true);
                            if (progressCallback != null) {
                                progressCallback.onProgressUpdate(item, this, sum, total);
                            }
                        }
                    }
                } finally {
                    // The nested finally closes the output stream even if closing the input
                    // throws.
                    try {
                        inputStream.close();
                    } finally {
                        if (out != null) {
                            out.close();
                        }
                    }
                }
                if (finishCallback != null) {
                    // Pause and cancel are reported as a failure with ERROR_HTTP, which makes the
                    // manager drop this runnable.
                    if (!paused.get() && !isCancelled()) {
                        finishCallback.onDownloadSucc(this, request.getFile());
                    } else {
                        finishCallback.onDownloadFailed(this, DownloadStatus.ERROR_HTTP, "下载失败 " + "isPause " + paused.get() + " checkCanceled " + (isCancelled()));
                    }
                }
            } else {
                // A non-2xx answer closes the body and reports the response description as the
                // failure message.
                response.body().close();
                if (finishCallback != null) {
                    finishCallback.onDownloadFailed(this, DownloadStatus.ERROR_HTTP, response.toString());
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (finishCallback != null) {
                finishCallback.onDownloadFailed(this, DownloadStatus.ERROR_EXCEPTION, "下载失败 " + e.getMessage());
            }
        }

        // Reached after success, HTTP failure or IOException.
        if (task != null) {
            manager.unbindTaskTag(task);
        }
    }

    public void cancel(DownloadRequest request) {
        // The flag is set before the HTTP call is cancelled, so the loop stops on its next pass
        // either way.
        cancelled.set(true);
        HttpExecutor.cancel(buildTag(request));
    }

    private boolean isCancelled() {
        return cancelled.get();
    }

    private String buildTag(DownloadRequest request) {
        // The same tag is used for execute and cancel, e.g. tag "a" with URL hash 42 gives "a42".
        return request.getTag() + request.getUrl().hashCode();
    }

    public DownloadRequest getRequest() {
        return request;
    }


    private boolean isTaskCollected(DownloadTask task) {
        return task.isCollected();
    }

    /**
     * True when the task's id is now bound to a different tag or to none, so progress from this
     * download is ignored.
     */
    private boolean isTagMismatch(DownloadTask task) {
        String tag = manager.getTaskTag(task);
        if (request != null && !request.getTag().equals(tag)) {
            return true;
        }
        return false;
    }

    public void updateProgress(int progress) {
        DownloadTask task = this.task;
        if (task == null || isTaskCollected(task) || isTagMismatch(task)) {
            return;
        }
        task.setProgress(progress);
    }



}
