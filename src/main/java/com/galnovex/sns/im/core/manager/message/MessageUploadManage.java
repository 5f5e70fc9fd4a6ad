/*
 * Queues media upload jobs for messages and runs them one at a time on a single daemon worker
 * thread, reporting the result to each caller's callback. upload wraps a message in a
 * MessageUpload task and offers it to a queue bounded at 100. The worker takes each task, which
 * hands the message's local file to one shared MessageResUploadTask along with a media type
 * derived from the message type. getInstance creates and starts the singleton. shunDown sets done,
 * interrupts the worker so a blocked take() returns, and forgets the instance so the next
 * getInstance builds a new one.
 */
package com.galnovex.sns.im.core.manager.message;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.message.MessageResUploadTask;
import com.galnovex.sns.im.util.message.MessageResUploadTask.MediaType;
import com.galnovex.sns.im.util.message.ResHttpCallBack;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;

public class MessageUploadManage {

    public static final String TAG = MessageUploadManage.class.getSimpleName();

    public static final int MAX_UPLOAD_SIZE = 100;

    private ArrayBlockingQueue<Runnable> queue;

    private volatile boolean done;

    /**
     * Built once in the constructor and never replaced. A second start of the same Thread throws
     * IllegalThreadStateException, so startUp works only once per instance.
     */
    private Thread executeThread;

    /**
     * One uploader shared by every queued task, all run on the single worker.
     */
    private MessageResUploadTask resUploadTask;

    private static MessageUploadManage instance;

    private MessageUploadManage() {
        queue = new ArrayBlockingQueue<Runnable>(MAX_UPLOAD_SIZE);
        done = false;
        resUploadTask = new MessageResUploadTask();

        executeThread = new Thread("MessageUploadManage") {
            @Override
            public void run() {
                executeUpload(this);
            }
        };
        executeThread.setDaemon(true);
    }

    public static MessageUploadManage getInstance() {
        if (instance == null) {
            instance = new MessageUploadManage();
            instance.startUp();
        }
        return instance;
    }

    // 上传消息
    public void upload(YYMessage yyMessage, YYIMCallBack<String> yyimCallBack) {
        // Does not restart a shut-down manager; a full queue reports an upload error to the
        // callback.
        if (!addRunnable(new MessageUpload(yyMessage, yyimCallBack)) && yyimCallBack != null) {
            // Same code and text that MessageUpload reports when the HTTP upload fails, so callers
            // see one kind of error for both cases.
            yyimCallBack.onError(2001, "上传失败");
        }
    }

    public boolean addRunnable(Runnable r) {
        if (!queue.offer(r)) {
            YYIMLogger.d(TAG, "消息到达最大限制数量" + MAX_UPLOAD_SIZE);
            return false;
        }
        return true;
    }

    public void shunDown() {
        done = true;
        // The interrupt wakes a worker blocked in take(). nextUpload then returns null and the
        // loop exits on done.
        executeThread.interrupt();
        instance = null;
    }

    public boolean isShunDown() {
        return done;
    }

    /**
     * Needs executeThread to still be NEW. After shunDown this instance is not restarted, and a
     * new manager comes from getInstance.
     */
    public void startUp() {
        executeThread.start();
    }

    private void executeUpload(Thread execThread) {
        // 当线程没有停止，并且没有退出当前上传任务的时候，进行
        while (!done && this.executeThread == execThread) {
            Runnable next;
            if ((next = nextUpload()) != null) {
                try {
                    next.run();
                } catch (RuntimeException e) {
                    YYIMLogger.d(TAG, e);
                }
            }
        }
    }

    private Runnable nextUpload() {
        if (!done) {
            try {
                Runnable next = queue.take();
                return next;
            } catch (InterruptedException e) {
                YYIMLogger.d(TAG, e);
            }
        }
        return null;
    }

    /**
     * Image maps to image and audio is uploaded as a generic file. A micro-video maps to video or
     * micVideo depending on content.isVideo(), and every other type maps to doc.
     */
    private MediaType getMessageMediaType(YYMessage yyMessage) {
        switch (yyMessage.getType()) {
            case YYMessage.CONTENT_IMAGE:
                return MediaType.image;
            case YYMessage.CONTENT_AUDIO:
                return MediaType.file;
            case YYMessage.CONTENT_MICROVIDEO:
                YYMessageContent content = yyMessage.getChatContent();
                return content.isVideo() ? MediaType.video : MediaType.micVideo;
            default:
                return MediaType.doc;
        }
    }

    private class MessageUpload implements Runnable {

        YYMessage yyMessage;
        YYIMCallBack<String> yyimCallBack;

        public MessageUpload(YYMessage yyMessage, YYIMCallBack yyimCallBack) {
            this.yyMessage = yyMessage;
            this.yyimCallBack = yyimCallBack;
        }

        @Override
        public void run() {
            YYMessageContent content = yyMessage.getChatContent();
            // 1、上传文件到服务器
            String file_source = yyMessage.getRes_local();
            // getRes_local() must be non-null; an exception thrown here leaves run() and is logged
            // by the worker loop.
            File file = new File(file_source);
            // The second argument is an empty string, and the fourth is true when
            // content.getOriginal() is 0. Progress reports are ignored, so only success or failure
            // reach the caller.
            resUploadTask.upload(file, "", getMessageMediaType(yyMessage), content.getOriginal() == 0, new ResHttpCallBack.ResUploadCallBack() {

                @Override
                public void onProgress(int progress, int total) {
                }

                @Override
                public void onSuccess(String o) {
                    // 上传到服务器成功，回调通知
                    if (yyimCallBack != null) {
                        // Passes on the string given by the upload task unchanged.
                        yyimCallBack.onSuccess(o);
                    }
                }

                @Override
                public void onFailure(Request request, Throwable ex) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(2001, "上传失败");
                    }
                }
            });
        }
    }

}
