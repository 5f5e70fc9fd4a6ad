/*
 * Queues user ids and loads them one at a time through the user provider on a background daemon
 * thread. add rejects empty ids, ids whose load started less than 30 seconds ago, and ids already
 * waiting in the queue. The worker records each id's start time in mLoadingMap just before loading
 * it, and removeTask clears that record so the id can be queued again at once. getInstance creates
 * and starts the worker on first use; shunDown stops it and drops the instance, so the next
 * getInstance builds a fresh one.
 */
package com.galnovex.sns.im.core;

import android.text.TextUtils;

import com.galnovex.sns.im.log.YYIMLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;

public class LoadUserBuffer {
    /**
     * Bounded to MAX_USER_SIZE (100) entries; add uses offer, so a full queue rejects the id
     * instead of blocking the caller.
     */
    private ArrayBlockingQueue<String> queue = new ArrayBlockingQueue<String>(MAX_USER_SIZE);
    public static final int MAX_USER_SIZE = 100;
    private volatile boolean done = false;
    private final HashMap<String, Long> mLoadingMap = new HashMap<String, Long>();
    private static LoadUserBuffer instance;
    private Thread executeThread;
    private static final String TAG = LoadUserBuffer.class.getSimpleName();
    private final int TASK_VALID_TIME = 30 * 1000;//重复任务有效

    private LoadUserBuffer() {
        super();
        executeThread = new Thread("MessageSendManage") {
            @Override
            public void run() {
                executeUpload(this);
            }
        };
        executeThread.setDaemon(true);
    }

    public synchronized static LoadUserBuffer getInstance() {
        if (instance == null) {
            instance = new LoadUserBuffer();
            instance.startUp();
        }
        return instance;
    }

    private void executeUpload(Thread thread) {
        while (true) {
            // The thread check ends any loop whose thread is no longer this instance's worker.
            if (done || executeThread != thread) {
                break;
            }
            String userId = nextUserId();
            if (!TextUtils.isEmpty(userId)) {
                synchronized (mLoadingMap) {
                    mLoadingMap.put(userId, System.currentTimeMillis());
                }
                YYIMProviderHandler.getInstance().getUserProvider().loadUser(userId);
            }
        }
    }

    public void shunDown() {
        done = true;
        executeThread.interrupt();
        instance = null;
    }

    private String nextUserId() {
        String userId = null;
        if (!done) {
            try {
                // take blocks until an id arrives; the interrupt from shunDown wakes it, the
                // exception is logged, null is returned, and the loop then sees done and exits.
                userId = queue.take();
            } catch (InterruptedException e) {
                YYIMLogger.d(TAG, e);
            }
        }
        return userId;
    }

    private void startUp() {
        done = false;
        executeThread.start();
    }

    /**
     * 添加需要加载的人员，如果已经存在，则不再添加
     *
     * @param userId 人员id
     * @return 是否加入了队列
     */
    public boolean add(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        synchronized (mLoadingMap) {
            // Example: an id whose load started 10 s ago is rejected; once 30 s have passed, or
            // after removeTask, it can be queued again.
            if (mLoadingMap.get(userId) != null && (System.currentTimeMillis() - mLoadingMap.get(userId)) < TASK_VALID_TIME) {
                return false;
            }
        }
        //是否已存在
        boolean existed = false;
        // 遍历队列中的人员id，看是否存在
        if (queue != null && queue.size() > 0) {
            for (String id : queue) {
                if (id.equals(userId)) {
                    existed = true;
                    break;
                }
            }
        }
        if (!existed && queue != null) {
            boolean isSuccess = queue.offer(userId);
            if (isSuccess) {
                return true;
            } else {
                YYIMLogger.d(TAG, "加载人员数据到达最大限制数量" + MAX_USER_SIZE);
                return false;
            }
        }
        return false;
    }

    public void removeTask(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            synchronized (mLoadingMap) {
                mLoadingMap.remove(userId);
            }
        }
    }
}
