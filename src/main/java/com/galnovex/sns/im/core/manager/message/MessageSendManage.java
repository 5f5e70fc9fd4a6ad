/*
 * Queues outgoing send and resend requests and runs them one at a time on a single daemon worker
 * thread. send and resend wrap their arguments in a Runnable and offer it to a queue bounded at
 * 100. The worker takes each task, picks a MessageSender by content type through
 * createMessageSender and hands the message over. Callers and the worker share the done flag and
 * the executeThread field. The worker keeps looping only while done is false and it is still the
 * thread stored in executeThread. shunDown stops the loop, and a later send or resend starts a new
 * worker through startUp.
 */
package com.galnovex.sns.im.core.manager.message;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.manager.message.sender.CommMessageSender;
import com.galnovex.sns.im.core.manager.message.sender.MessageSender;
import com.galnovex.sns.im.core.manager.message.sender.common.CustomMessageSender;
import com.galnovex.sns.im.core.manager.message.sender.common.RedPacketMessageSender;
import com.galnovex.sns.im.core.manager.message.sender.common.ShareMessageSender;
import com.galnovex.sns.im.core.manager.message.sender.common.TextMessageSender;
import com.galnovex.sns.im.core.manager.message.sender.common.VoipMessageSender;
import com.galnovex.sns.im.core.manager.message.sender.media.AudioMessageSender;
import com.galnovex.sns.im.core.manager.message.sender.media.FileMessageSender;
import com.galnovex.sns.im.core.manager.message.sender.media.ImageMessageSender;
import com.galnovex.sns.im.core.manager.message.sender.media.LocationMessageSender;
import com.galnovex.sns.im.core.manager.message.sender.media.MicVideoSender;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.log.YYIMLogger;

import java.util.concurrent.ArrayBlockingQueue;

public class MessageSendManage {

    public static final String TAG = MessageSendManage.class.getSimpleName();

    public static final int MAX_UPLOAD_SIZE = 100;

    private ArrayBlockingQueue<Runnable> queue;

    /**
     * Set by shunDown and cleared by startUp, and read by the worker loop on every pass. It is
     * volatile so a change made on a caller's thread is seen by the worker.
     */
    private volatile boolean done;

    /**
     * Volatile so the worker sees a replacement made by startUp and stops looping once it is no
     * longer the current thread.
     */
    private volatile Thread executeThread;

    /**
     * Created lazily by getInstance and cleared by shunDown, so the next getInstance builds a
     * fresh manager with its own queue and worker.
     */
    private static MessageSendManage instance;

    /**
     * The worker thread is only created here; getInstance starts it.
     */
    private MessageSendManage() {
        queue = new ArrayBlockingQueue<Runnable>(MAX_UPLOAD_SIZE);
        done = false;
        executeThread = newExecuteThread();
    }

    private Thread newExecuteThread() {
        // The thread passes itself to executeUpload so the loop can compare it with executeThread
        // and end once a newer worker has replaced it.
        Thread thread = new Thread("MessageSendManage") {
            @Override
            public void run() {
                executeUpload(this);
            }
        };
        // Daemon, so a worker blocked on an empty queue does not keep the JVM alive.
        thread.setDaemon(true);
        return thread;
    }

    public static MessageSendManage getInstance() {
        if (instance == null) {
            instance = new MessageSendManage();
            instance.startUp();
        }
        return instance;
    }

    /**
     * 发送消息
     */
    public void send(String chatGroupId, YYMessageContent content, String chatType, YYIMCallBack ymCallBack) {
        // A caller still holding a shut-down manager gets a new worker before the task is queued,
        // so the request is still processed.
        if (isShunDown()) {
            startUp();
        }
        // The boolean from addRunnable is not used here; with 100 tasks already pending, the
        // request goes no further than a log line.
        addRunnable(new SendMessage(chatGroupId, content, chatType, ymCallBack));
    }

    /**
     * 重发消息
     */
    public void resend(YYMessage yyMessage, YYIMCallBack ymCallBack) {
        if (isShunDown()) {
            startUp();
        }
        addRunnable(new ResendMessage(yyMessage, ymCallBack));
    }

    public boolean addRunnable(Runnable r) {
        // offer never blocks. It returns false at once when MAX_UPLOAD_SIZE tasks are already
        // waiting.
        if (!queue.offer(r)) {
            YYIMLogger.d(TAG, "消息到达最大限制数量" + MAX_UPLOAD_SIZE);
            return false;
        }
        return true;
    }

    /**
     * Sets the flag, forgets the instance and queues an empty task so that a worker waiting in
     * take() wakes and its loop exits.
     */
    public void shunDown() {
        done = true;
        instance = null;
        queue.offer(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public boolean isShunDown() {
        return done;
    }

    public void startUp() {
        // A Thread can be started only once. Any thread past NEW, whether running or finished, is
        // replaced by a fresh one, and an old worker still looping exits because it no longer
        // matches executeThread.
        if (executeThread.getState() != Thread.State.NEW) {
            executeThread = newExecuteThread();
        }
        done = false;
        executeThread.start();
    }

    private void executeUpload(Thread execThread) {
        // 当线程没有停止，并且没有退出当前上传任务的时候，进行
        while (!done && this.executeThread == execThread) {
            Runnable next;
            if ((next = nextUpload()) != null) {
                // RuntimeExceptions from a task are caught and logged, so one failing sender does
                // not end the worker or the tasks queued behind it.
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
                // Blocks until a task arrives; the empty task queued by shunDown makes this return
                // so the loop can see done.
                Runnable next = queue.take();
                return next;
            } catch (InterruptedException e) {
                // An interrupt yields null. The loop then checks done again and, if still running,
                // waits once more.
                YYIMLogger.d(TAG, e);
            }
        }
        return null;
    }

    /**
     * Builds a new sender for each task from a YYMessage content type, and any type not listed
     * falls to CommMessageSender. For example, CONTENT_LUCKY_MONEY gives a RedPacketMessageSender.
     */
    public static MessageSender createMessageSender(int type) {
        MessageSender sender;
        switch (type) {
            case YYMessage.CONTENT_TEXT:
                sender = new TextMessageSender();
                break;
            case YYMessage.CONTENT_SHARE:
                sender = new ShareMessageSender();
                break;
            case YYMessage.CONTENT_CUSTOM:
                sender = new CustomMessageSender();
                break;
            case YYMessage.CONTENT_VOIP:
                sender = new VoipMessageSender();
                break;
            case YYMessage.CONTENT_IMAGE:
                sender = new ImageMessageSender();
                break;
            case YYMessage.CONTENT_FILE:
                sender = new FileMessageSender();
                break;
            case YYMessage.CONTENT_AUDIO:
                sender = new AudioMessageSender();
                break;
            case YYMessage.CONTENT_MICROVIDEO:
                sender = new MicVideoSender();
                break;
            case YYMessage.CONTENT_LOCATION:
                sender = new LocationMessageSender();
                break;
            case YYMessage.CONTENT_LUCKY_MONEY:
                sender = new RedPacketMessageSender();
                break;
            default:
                sender = new CommMessageSender();
                break;
        }
        return sender;
    }

    private class SendMessage implements Runnable {

        private final YYMessageContent content;
        private final String chatType;
        private final YYIMCallBack ymCallBack;
        private final String chatGroupId;

        public SendMessage(String chatGroupId, YYMessageContent content, String chatType, YYIMCallBack ymCallBack) {
            this.chatGroupId = chatGroupId;
            this.content = content;
            this.chatType = chatType;
            this.ymCallBack = ymCallBack;
        }

        @Override
        public void run() {
            // Runs on the worker thread; the sender is chosen from the content's own type, not
            // from chatType.
            MessageSender sender = createMessageSender(content.getType());
            sender.send(chatGroupId, content, chatType, ymCallBack);
        }
    }

    private class ResendMessage implements Runnable {

        private final YYMessage yyMessage;
        private final YYIMCallBack yyimCallBack;

        public ResendMessage(YYMessage yyMessage, YYIMCallBack yyimCallBack) {
            this.yyMessage = yyMessage;
            this.yyimCallBack = yyimCallBack;
        }

        @Override
        public void run() {
            // The type comes from the stored message, so a resend uses the same sender class that
            // a first send of that type would.
            MessageSender sender = createMessageSender(yyMessage.getType());
            sender.resend(yyMessage, yyimCallBack);
        }
    }

}
