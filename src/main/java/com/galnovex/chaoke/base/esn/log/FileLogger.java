/*
 * Writes log lines to rotating files in app storage, off the calling thread. Each ILogger call
 * goes through log(), which formats a timestamped line at once and queues a Runnable on the
 * executor. The Runnable picks the current file through getAvailableFile() and appends to it. When
 * the main file passes 4 MiB, generateLog() shifts the numbered archives up by one, dropping the
 * oldest. The log directory is looked up once through getLogDir() and cached in directory; later
 * calls reuse it.
 */
package com.galnovex.chaoke.base.esn.log;

import android.text.TextUtils;
import android.util.Log;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.util.StorageUtil;
import com.galnovex.sns.im.exception.YYIMIllegalAppStateException;
import com.galnovex.sns.im.util.ThreadPoolManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class FileLogger implements ILogger {
    private final static String TAG = "EsnFileLogger";
    private final static String DEFAULT_FILENAME = "esnlog.log";
    /**
     * Total files kept, counting the main file: indexes 0 to 4, for example esnlog.log and
     * esnlog1.log through esnlog4.log.
     */
    private final static int LOG_NUMBERS = 5;
    /**
     * Size limit in bytes (4 MiB) for the main file. Rotation starts only once length() is
     * strictly greater than this.
     */
    private final static int LOG_SIZE = 1024 * 1024 * 4;
    /**
     * An empty name means DEFAULT_FILENAME is used, as resolved in getLogName().
     */
    private String logName = "";
    private ExecutorService threadExecutor = ThreadPoolManager.newThreadPool(FileLogger.class.getSimpleName(), 0, 1);
    private File directory;

    public FileLogger() {
    }

    public FileLogger(String logname) {
        setLogName(logname);
    }

    // 如果不设置将采用默认的文件名称esnlog.log
    public void setLogName(String logname) {
        logName = logname;
    }

    /**
     * Index 0 gives the bare name. A higher index is placed before the last dot, so "esnnet.log"
     * with index 2 gives "esnnet2.log".
     */
    protected String getLogName(int index) {
        String logname = "";
        if (index <= 0) {
            logname = TextUtils.isEmpty(logName) ? DEFAULT_FILENAME : logName;
        } else {
            String fileName = TextUtils.isEmpty(logName) ? DEFAULT_FILENAME : logName;
            String lastStr = fileName.substring(fileName.lastIndexOf("."));
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
            logname = fileName + index + lastStr;
        }
        return logname;
    }

    /**
     * Throws if there is no application context. The directory is created only when it is missing,
     * along with a ".nomedia" file so the Android media scanner skips the folder. A failure to
     * create that marker is only logged.
     */
    private File getLogDir() {
        if (this.directory == null) {
            if (ESNBaseApplication.getContext() == null) {
                throw new YYIMIllegalAppStateException("no app context found!");
            }
            this.directory = StorageUtil.getStoragePath("log");
            if (!this.directory.exists()) {
                synchronized (FileLogger.this) {
                    this.directory.mkdirs();
                    try {
                        File file = new File(this.directory, ".nomedia");
                        file.createNewFile();
                    } catch (IOException e) {
                        Log.w(TAG, e.getLocalizedMessage());
                    }
                }
            }
        }
        return this.directory;
    }

    /**
     * 写日志
     *
     * @param priority
     * @param tag
     * @param msg
     */
    private void log(final int priority, final String tag, final String msg) {
        // If the directory still does not exist (mkdirs failed), the message is dropped without an
        // error.
        File dir = getLogDir();
        if (dir.exists()) {
            // The line is formatted here on the caller's thread, so the timestamp records the call
            // time and not the time the queued write runs.
            String content = getLogContent(priority, tag, msg);
            threadExecutor.execute(getLogRunnable(content));
        }
    }

    private String getLogContent(int priority, String tag, String msg){
        StringBuffer content = new StringBuffer();
        // A new SimpleDateFormat is made on each call, because that class is not thread-safe and
        // an instance shared across callers could garble dates. A sample line: "[2000-01-01
        // 12:00:00 000][E][tag]msg".
        SimpleDateFormat dateFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss SSS]", Locale.getDefault());
        String dateTime = dateFormat.format(new Date());
        content.append(dateTime);
        content.append(getPriorityName(priority));
        content.append("[").append(tag).append("]");
        content.append(msg).append("\r\n");
        return content.toString();
    }

    /**
     * Levels without their own case, such as Log.ASSERT, are labelled "[D]".
     */
    private String getPriorityName(int priority){
        String priorityName = "[D]";
        switch (priority) {
            case Log.VERBOSE:
                priorityName = "[V]";
                break;
            case Log.INFO:
                priorityName = "[I]";
                break;
            case Log.DEBUG:
                priorityName = "[D]";
                break;
            case Log.WARN:
                priorityName = "[W]";
                break;
            case Log.ERROR:
                priorityName = "[E]";
                break;
            default:
                priorityName = "[D]";
                break;
        }
        return priorityName;
    }

    private Runnable getLogRunnable(final String content) {
        return new Runnable() {

            @Override
            public void run() {
                // The size check and any rotation run here on the executor thread, just before the
                // append.
                File fileLog = getAvailableFile();
                if (fileLog != null) {
                    if (!fileLog.exists()) {
                        try {
                            // If the file can't be created, the entry is dropped after a warning
                            // to logcat.
                            fileLog.createNewFile();
                        } catch (IOException e) {
                            Log.w(TAG, e.getLocalizedMessage());
                            return;
                        }
                    }
                    Writer writer = null;
                    try {
                        // The true argument opens the file in append mode. Every failure is
                        // reported only to logcat, so a write error never reaches the code that
                        // logged the message.
                        writer = new FileWriter(fileLog, true);
                        writer.write(content);
                    } catch (IOException e) {
                        Log.w(TAG, e.getLocalizedMessage());
                    } catch (Exception e) {
                        Log.w(TAG, e.getLocalizedMessage());
                    } finally {
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException e) {
                               /*do nothing*/
                            }
                        }
                    }
                }
            }

        };
    }

    /**
     * length() returns 0 for a file that does not exist, so a missing main file never starts a
     * rotation.
     */
    private File getAvailableFile() {
        File logFile = new File(getLogDir(), getLogName(0));
        // 如果当前文件大于日志规定的大小，则对日志进行归档
        if (logFile.length() > LOG_SIZE) {
            // The loop runs from the highest index down, so each file moves into a slot that was
            // just cleared. Index 4 is deleted, 3 becomes 4, and so on until 0 becomes 1. A fresh
            // File for index 0 then points at a name that no longer exists, and the Runnable
            // creates it.
            for (int i = LOG_NUMBERS - 1; i >= 0; i--) {
                generateLog(i);
            }
            logFile = new File(getLogDir(), getLogName(0));
        }
        return logFile;
    }

    private void generateLog(int i) {
        File file = new File(getLogDir(), getLogName(i));
        if (file.exists()) {
            if (i == LOG_NUMBERS - 1) {
                file.delete();
            } else {
                File file2 = new File(getLogDir(), getLogName(i + 1));
                if (file.exists()) {
                    file.renameTo(file2);
                }
            }
        }
    }

    @Override
    public void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

}
