/*
 * Singleton that starts, pauses, resumes and cancels file downloads and delivers results to
 * callers on the main thread. startDownload builds a DownloadRequest wired to this manager's own
 * finishListener and progressListener, wraps it in a DownloadRunnable, records it in the shared
 * active list and callback maps, then hands it to the configured executor. The runnable calls
 * those listeners from its worker thread; they look up the caller's callbacks and post them to the
 * main looper. Finishing either way removes the runnable from the maps and the active list, so the
 * same tag and URL can be started again.
 */
package com.galderel.http.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galderel.http.util.HttpClientFactory;
import com.galderel.http.download.listener.DownloadCallback;
import com.galderel.http.download.listener.DownloadProgressCallback;
import com.galderel.http.task.DownloadTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 下载任务管理器
 * 真正的下载执行者
 */
public class DownloadManager {

    /**
     * Shared by every caller through getInstance; startDownload, pause, resume, cancel and both
     * finish handlers touch it only inside synchronized(activeTasks).
     */
    private static List<DownloadRunnable> activeTasks = null;
    private static DownloadManager instance = null;
    private Context appContext;
    private DownloadConfig config;
    private AtomicBoolean initialized = new AtomicBoolean(false);//是否已经初始化过DownloadManager
    /**
     * Caller callbacks keyed by runnable, filled in startDownload and removed when that runnable
     * finishes; null callbacks are never stored.
     */
    private Map<DownloadRunnable, DownloadCallback> finishCallbacks = Collections.synchronizedMap(new HashMap<DownloadRunnable, DownloadCallback>());
    private Map<DownloadRunnable, DownloadProgressCallback> progressCallbacks = Collections.synchronizedMap(new HashMap<DownloadRunnable, DownloadProgressCallback>());
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps a DownloadTask id to the tag of the download it was last bound to; DownloadRunnable
     * checks it before pushing progress, so a task rebound to another tag ignores updates from the
     * old download.
     */
    private Map<Integer, String> taskTags = Collections.synchronizedMap(new HashMap<Integer, String>());

    private DownloadManager(Context context) {
        appContext = context.getApplicationContext();
        // One config for every download: an HTTP client from HttpClientFactory, the shared
        // CommonThreadPoolExecutor executor, pool size 4 and thread priority 5.
        config = new DownloadConfig.Builder(context).client(new HttpClientFactory(context).create()).
                executor(CommonThreadPoolExecutor.getInstance().getExecutor()).
                threadPoolSize(4).threadPriority(5).build();
    }

    /**
     * 拿到下载管理器对象，防止重复创建下载管理器和任务列表
     */
    public static DownloadManager getInstance(Context context) {
        // Created lazily on the first call; later calls ignore the context and return the same
        // instance.
        if (instance == null) {
            instance = new DownloadManager(context);
        }

        if (activeTasks == null) {
            activeTasks = new ArrayList<DownloadRunnable>();
        }
        return instance;
    }

    /***
     * 检测是否初始化
     */
    private void checkInitialized() {
        if (config == null) {
            throw new IllegalStateException("Please call init() before use.");
        }
    }


    /**
     * 是否包含相对应的任务
     */
    public boolean hasActiveTask(String tag, String url) {
        // A null tag is compared as the empty string; a match needs both tag and URL equal, and
        // the scan stops at the first one.
        boolean ret = false;
        if (tag == null) {
            tag = "";
        }
        for (DownloadRunnable task : activeTasks) {
            DownloadRequest request = task.getRequest();
            if (tag.equals(request.getTag()) && url.equals(request.getUrl())) {
                ret = true;
                break;
            }
        }
        return ret;
    }


    /**
     * @param file             需要被下载的file对象
     * @param tag              附加的tag, 相当于下载唯一标示
     * @param url              下载链接
     * @param task             接收下载进度的任务
     * @param callback         下载之后的回调
     * @param progressCallback 下载过程中回调,更新进度
     */
    public void startDownload(int mfileId, File file, String tag, String url, DownloadTask task, DownloadCallback callback, DownloadProgressCallback progressCallback, DownLoadData item) {
        checkInitialized();

        // The lock makes the duplicate check and the add one step, so two calls with the same tag
        // and URL start only one runnable; a duplicate call returns silently and its callbacks are
        // dropped.
        synchronized (activeTasks) {
            if (!hasActiveTask(tag, url)) {
                // The request gets the manager's listeners, not the caller's; the caller's
                // callbacks go into the maps below and are reached through those listeners.
                DownloadRequest request = new DownloadRequest(tag, url, file,
                        finishListener, progressListener);

                DownloadRunnable task1 = new DownloadRunnable(item, request, this, task);
                activeTasks.add(task1);
                if (callback != null) {
                    finishCallbacks.put(task1, callback);
                }
                if (progressCallback != null) {
                    progressCallbacks.put(task1, progressCallback);
                }
                if (task != null) {
                    bindTaskTag(task, request.getTag());
                }

                config.getExecutor().execute(task1);
            }
        }
    }

    /**
     * 设置匹配任务的暂停标志
     */
    public void pauseTask(String tag, String url) {
        checkInitialized();
        synchronized (activeTasks) {
            // With a tag, every runnable whose tag and URL match is paused; a null tag pauses all
            // active runnables and ignores url.
            if (tag != null) {
                for (DownloadRunnable task : activeTasks) {
                    DownloadRequest request = task.getRequest();
                    if (tag.equals(request.getTag()) && url.equals(request.getUrl())) {
                        task.pause();
                    }
                }
            } else {
                for (DownloadRunnable task : activeTasks) {
                    task.pause();
                }
            }
        }

    }

    /**
     * 清除第一个匹配任务（tag为null时所有任务）的暂停标志
     */
    public void resumeTask(String tag, String url) {
        checkInitialized();
        synchronized (activeTasks) {
            // Unlike pause, the tag branch resumes only the first match and returns; a null tag
            // resumes all.
            if (tag != null) {
                for (DownloadRunnable task : activeTasks) {
                    DownloadRequest request = task.getRequest();
                    if (tag.equals(request.getTag()) && url.equals(request.getUrl())) {
                        task.resume();
                        return;
                    }
                }
            } else {
                for (DownloadRunnable task : activeTasks) {
                    task.resume();
                }
            }
        }
    }


    /**
     * 撤销任务
     */
    public void cancelTask(String tag, String url) {
        checkInitialized();
        synchronized (activeTasks) {
            // Cancel sets the runnable's flag and cancels its HTTP call by tag; the runnable stays
            // listed until it reports through finishListener.
            if (tag != null) {
                for (DownloadRunnable task : activeTasks) {
                    DownloadRequest request = task.getRequest();
                    if (tag.equals(request.getTag()) && url.equals(request.getUrl())) {
                        task.cancel(request);
                        return;
                    }
                }
            } else {
                for (DownloadRunnable task : activeTasks) {
                    task.cancel(task.getRequest());
                }
            }

        }
    }


    /**
     * Records the tag for the task's id, replacing any earlier binding for that id.
     */
    public void bindTaskTag(DownloadTask task, String tag) {
        taskTags.put(task.getId(), tag);
    }

    public void unbindTaskTag(DownloadTask task) {
        taskTags.remove(task.getId());
    }

    public String getTaskTag(DownloadTask task) {
        return taskTags.get(task.getId());
    }

    /**
     * 下载完成的回调 失败时和成功时都需要
     */
    private DownloadCallback finishListener = new DownloadCallback() {

        @Override
        public void onDownloadFailed(final DownloadRunnable task, final int errorCode, final String errorData) {
            // remove hands out the callback at most once, so each runnable's caller sees one
            // finish callback; the maps and active list are cleared before calling out.
            final DownloadCallback callback = finishCallbacks.remove(task);
            progressCallbacks.remove(task);
            synchronized (activeTasks) {
                activeTasks.remove(task);
            }

            if (callback != null) {
                // When isFinished is true the callback runs on the current thread; otherwise it is
                // posted to the main looper.
                if (task.isFinished()) {
                    callback.onDownloadFailed(task, errorCode, errorData);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloadFailed(task, errorCode, errorData);
                        }
                    });
                }
            }
        }

        @Override
        public void onDownloadSucc(final DownloadRunnable task, final File file) {
            // Same cleanup as the failure path, before the caller's success callback runs.
            final DownloadCallback callback = finishCallbacks.remove(task);
            progressCallbacks.remove(task);
            synchronized (activeTasks) {
                activeTasks.remove(task);
            }
            if (callback != null) {
                if (task.isFinished()) {
                    callback.onDownloadSucc(task, file);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloadSucc(task, file);
                        }
                    });
                }
            }
        }
    };


    /***
     * 下载过程中进度变化的回调
     */
    private DownloadProgressCallback progressListener = new DownloadProgressCallback() {

        @Override
        public void onProgressUpdate(final DownLoadData item, final DownloadRunnable task,
                                     final long downloadedBytes, final long totalBytes) {
            // get rather than remove: the callback stays until a finish handler removes it, and
            // runnables already posted keep their captured callback and still run.
            final DownloadProgressCallback callback = progressCallbacks.get(task);
            if (callback != null) {
                // Percent of bytes received, with a totalBytes of 0 divided as 1 instead: 512 of
                // 2048 gives 25.
                final int percent = (int) ((float) downloadedBytes
                        / (totalBytes == 0 ? 1 : totalBytes) * 100);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // updateProgress runs on the main thread before the caller's callback, and
                        // skips the task if it was collected or rebound.
                        task.updateProgress(percent);
                        callback.onProgressUpdate(item, task, downloadedBytes, totalBytes);
                    }
                });
            }
        }
    };

}
