/*
 * Appends formatted log lines to files in the app's log directory, rotating them once the current
 * file grows past 4 MB. Each ILogger call goes through log, which builds the line on the caller's
 * thread and queues a write task on the executor. The task asks getAvailableFile for a target;
 * that method shifts older files up one index before handing back the base file. The directory is
 * resolved on first use, cached in a field, and needs the app context to be present.
 */
package com.galnovex.sns.im.log;

import android.text.TextUtils;
import android.util.Log;

import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.exception.YYIMIllegalAppStateException;
import com.galnovex.sns.im.util.ThreadPoolManager;
import com.galnovex.sns.im.util.common.YMStorageUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * 日志记录（file）
 */
public class FileLogger implements ILogger{

    /**
     * At most this many files are kept: the base file plus indexes 1 to 4; index 4 is deleted on
     * the next rotation.
     */
    private static final int LOG_NUMBERS = 5;
    /**
     * The size check runs before each write, so a file can end up somewhat above this limit.
     */
    private static final int LOG_SIZE = 4 * 1024 * 1024;//每个文件的大小:4M

    private static final String TAG = "FileLogger";
    private static final String DEFAULT_FILENAME = "yyimlog.log";

    /**
     * Empty means DEFAULT_FILENAME is used.
     */
    private String logName = "";
    private File directory;

    private ExecutorService threadExecutor;

    public FileLogger() {
        this.threadExecutor = ThreadPoolManager.newThreadPool(FileLogger.class.getSimpleName(), 0, 1);
    }

    public FileLogger(String name) {
        this.threadExecutor = ThreadPoolManager.newThreadPool(FileLogger.class.getSimpleName(), 0, 1);
        setLogName(name);
    }

    public void setLogName(String name) {
        this.logName = name;
    }

    /**
     * Index 0 or below gives the plain name; otherwise the index goes before the last dot, so
     * "yyimnet.log" with index 2 becomes "yyimnet2.log".
     */
    protected String getLogName(int index) {
        String name = "";
        if(index <= 0) {
            name = TextUtils.isEmpty(logName) ? DEFAULT_FILENAME : logName;
        } else {
            String defaultFileName = TextUtils.isEmpty(logName) ? DEFAULT_FILENAME : logName;
            int dotPosition = defaultFileName.lastIndexOf(".");
            name = defaultFileName.substring(0, dotPosition) + index + defaultFileName.substring(dotPosition);
        }
        return name;
    }

    /**
     * Throws YYIMIllegalAppStateException on the caller's thread if no app context exists when the
     * directory is first needed.
     */
    private File getLogDir(){
        if(directory==null){
            if(YYIMChat.getInstance().getAppContext() == null) {
                throw new YYIMIllegalAppStateException("no app context found!");
            }
            // Cached here before creation, so later calls return it even if mkdirs failed; log
            // then checks exists().
            directory = YMStorageUtil.getLogPath();
            if (!directory.exists()) {
                synchronized (this) {
                    directory.mkdirs();//创建上级目录
                    try {
                        //避免文件多媒体扫描
                        File nomedia = new File(directory, ".nomedia");
                        nomedia.createNewFile();
                    } catch (IOException e) {
                        Log.w(TAG, e.getLocalizedMessage());
                    }
                }
            }
        }
        return directory;
    }

    private void log(final int priority, final String tag, final String message){
        // When the directory is missing the entry is dropped without notice.
        if(getLogDir().exists()){
            // Built before queuing so the timestamp records call time, not write time.
            String logContent = getLogContent(priority, tag, message);
            threadExecutor.execute(getLogRunnable(logContent));
        }
    }

    private String getLogContent(int priority, String tag, String message){
        StringBuffer content = new StringBuffer();
        // A new formatter on each call, since SimpleDateFormat instances must not be shared across
        // threads; the line reads bracketed timestamp, priority letter, bracketed tag, message,
        // CRLF.
        SimpleDateFormat dateFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss SSS]", Locale.getDefault());
        content.append(dateFormat.format(new Date()));
        content.append(getPriorityName(priority));
        content.append("[").append(tag).append("]");
        content.append(message).append("\r\n");
        return content.toString();
    }

    /**
     * Any priority other than V, D, I, W or E, such as ASSERT, is labelled [D].
     */
    private String getPriorityName(int priority){
        String priorityName = "[D]";
        switch (priority){
            case Log.VERBOSE:
                priorityName = "[V]";
                break;
            case Log.DEBUG:
                priorityName = "[D]";
                break;
            case Log.INFO:
                priorityName = "[I]";
                break;
            case Log.WARN:
                priorityName = "[W]";
                break;
            case Log.ERROR:
                priorityName = "[E]";
                break;
        }
        return priorityName;
    }

    private Runnable getLogRunnable(final String logContent){
        Runnable logRunnable = new Runnable() {
            @Override
            public void run() {
                File file = getAvailableFile();
                if(file == null) {
                    return;
                } else if(!file.exists()){
                    try{
                        // After a rotation the base file no longer exists and is recreated here;
                        // if that fails the entry is lost.
                        file.createNewFile();
                    } catch (IOException e) {
                        Log.w(TAG, e.getLocalizedMessage());
                        return;
                    }
                }

                FileWriter fileWriter = null;
                try{
                    // Opened in append mode so earlier entries stay.
                    fileWriter = new FileWriter(file, true);
                    fileWriter.write(logContent);
                }catch (IOException e){
                    Log.w(TAG, e.getLocalizedMessage());
                } catch (Exception e){
                    Log.w(TAG, e.getLocalizedMessage());
                } finally{
                    if(fileWriter!=null){
                        try {
                            fileWriter.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                }
            }
        };
        return logRunnable;
    }

    /**
     * Example: a 5 MB base file makes the loop delete index 4, then rename 3 to 4, 2 to 3, 1 to 2
     * and 0 to 1; the returned base file does not exist yet. Going from highest to lowest keeps
     * each rename target free.
     */
    private File getAvailableFile(){
        File currentFile = new File(getLogDir(), getLogName(0));
        long fileSize = currentFile.length();
        if(fileSize <= LOG_SIZE){
            return currentFile;
        }

        for(int i = LOG_NUMBERS - 1; i >= 0; i--){
            generateLog(i);
        }
        currentFile = new File(getLogDir(), getLogName(0));

        return currentFile;
    }

    private void generateLog(int index) {

        File currentLog = new File(getLogDir(), getLogName(index));
        // Missing indexes are skipped, so gaps leave the other files where they are.
        if (!currentLog.exists()) {
            return;
        }
        // 最旧的日志文件直接删除，其余依次后移
        if (index == LOG_NUMBERS - 1) {
            currentLog.delete();
        } else {
            File nextLog = new File(getLogDir(), getLogName(index + 1));
            if (currentLog.exists()) {
                currentLog.renameTo(nextLog);
            }
        }
    }

    @Override
    public void v(String tag, String message) {
        log(Log.VERBOSE, tag, message);
    }

    @Override
    public void d(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    @Override
    public void i(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    @Override
    public void w(String tag, String message) {
        log(Log.WARN, tag, message);
    }

    @Override
    public void e(String tag, String message) {
        log(Log.ERROR, tag, message);
    }
}
