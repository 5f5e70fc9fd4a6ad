/*
 * Writes sign-in debug lines to a rotating file on background threads. SignLogger is a lazy
 * singleton holding one FileLogWriter on "sign.log". Each log call hops to a shared pool, which
 * checks the log directory, formats the line with a timestamp, level and sub-tag, and queues a
 * write task on the writer's own executor. The write task rolls the file over past 5 MiB, keeping
 * sign.log plus sign1.log to sign4.log, and then appends the line.
 */
package com.selrivo.youpu.app.checking3;

import android.text.TextUtils;
import android.util.Log;

import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.StorageUtil;
import com.galnovex.sns.im.util.ThreadPoolManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class SignLogger {

    private FileLogWriter logger;
    /**
     * volatile is what the double-checked locking in getInstance relies on to publish a fully
     * built instance.
     */
    private static volatile SignLogger instance;

    private SignLogger() {
        logger = new FileLogWriter("sign.log");
    }

    public static SignLogger getInstance() {
        if (instance == null) {
            synchronized (SignLogger.class) {
                if (instance == null) {
                    instance = new SignLogger();
                }
            }
        }
        return instance;
    }

    public FileLogWriter getLogger() {
        return logger;
    }

    /**
     * 文件日志记录器
     */
    public static class FileLogWriter {
        /**
         * An empty name falls back to "sign.log" when file names are built.
         */
        private String fileName = "";//文件名
        private File logDir;
        private ExecutorService executor;

        public FileLogWriter() {
            executor = ThreadPoolManager.newThreadPool(FileLogWriter.class.getSimpleName(), 0, 1);
        }

        public FileLogWriter(String name) {
            this();
            setFileName(name);
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Index 0 gives the base name; a positive index goes before the last dot, so index 2 of
         * "sign.log" is "sign2.log". The name needs a dot once the index is above 0.
         */
        protected String getRotatedFileName(int index) {
            String retFileName = fileName;
            if (index <= 0) {
                if (TextUtils.isEmpty(retFileName)) {
                    retFileName = "sign.log";
                }
            } else {
                if (TextUtils.isEmpty(retFileName)) {
                    retFileName = "sign.log";
                }
                int i = retFileName.lastIndexOf(".");
                String name = retFileName.substring(0, i);
                String ext = retFileName.substring(i);
                retFileName = name + index + ext;
            }
            return retFileName;
        }

        private File getLogDir() {
            // Resolved once and cached; directory creation and the .nomedia marker only happen on
            // the first call that finds the directory missing.
            if (logDir == null) {
                logDir = StorageUtil.getReservedStoragePath("log");
                if (!logDir.exists()) {
                    synchronized (this) {
                        logDir.mkdirs();
                        try {
                            // A .nomedia file keeps the media scanner from indexing the log
                            // folder.
                            File noMedia = new File(logDir, ".nomedia");
                            noMedia.createNewFile();
                        } catch (IOException e) {
                            Log.w("FileLogger", e.getLocalizedMessage());
                        }
                    }
                }
            }
            return logDir;
        }

        private void writeLog(final int level, final String subTag, final String log) {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Lines are dropped, not queued, while the directory is missing.
                    if (getLogDir().exists()) {
                        // Formatting runs here, so the timestamp records when this task runs, not
                        // when logDebug was called.
                        String message = formatLog(level, subTag, log);
                        executor.execute(createWriteTask(message));
                    }
                }
            });
        }

        private String formatLog(int level, String subTag, String log) {
            StringBuffer msg = new StringBuffer();
            SimpleDateFormat dateFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss SSS]", Locale.getDefault());
            msg.append(dateFormat.format(new Date()));
            msg.append(levelTag(level));
            msg.append("[").append(subTag).append("]");
            msg.append(log).append("\r\n");
            return msg.toString();
        }

        private String levelTag(int level) {
            // Any level not listed keeps the [D] default.
            String tag = "[D]";
            switch (level) {
                case Log.DEBUG:
                    tag = "[D]";
                    break;
                case Log.ERROR:
                    tag = "[E]";
                    break;
                case Log.INFO:
                    tag = "[I]";
                    break;
                case Log.VERBOSE:
                    tag = "[V]";
                    break;
                case Log.WARN:
                    tag = "[W]";
                    break;
            }
            return tag;
        }

        private Runnable createWriteTask(final String logString) {
            return new Runnable() {
                @Override
                public void run() {
                    // getLogFile may rotate first, so the size check and the write happen in the
                    // same task.
                    File writeFile = getLogFile();
                    if (writeFile == null) return;
                    if (!writeFile.exists()) {
                        try {
                            writeFile.createNewFile();
                        } catch (IOException e) {
                            Log.w("FileLogger", e.getLocalizedMessage());
                            return;
                        }
                    }
                    Writer writer = null;
                    try {
                        // true opens the file in append mode; the finally block closes the writer
                        // even when the write fails.
                        writer = new FileWriter(writeFile, true);
                        writer.write(logString);
                    } catch (IOException e) {
                        Log.w("FileLogger", e.getLocalizedMessage());
                    } catch (Exception e) {
                        Log.w("FileLogger", e.getLocalizedMessage());
                    } finally {
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            };
        }

        private File getLogFile() {
            File file = new File(getLogDir(), getRotatedFileName(0));
            // 5 * 1024 * 1024 = 5,242,880 bytes; a file that does not exist has length 0 and never
            // rotates.
            if (file.length() > (5 * 1024 * 1024)) {
                // Runs from 4 down to 0 so each target name is free before a rename: sign4.log is
                // deleted, sign3.log becomes sign4.log, and so on until sign.log becomes
                // sign1.log.
                for (int i = 4; i >= 0; i--) {
                    rotateFile(i);
                }
                // sign.log was just renamed away, so this points at a fresh name that the write
                // task creates.
                file = new File(getLogDir(), getRotatedFileName(0));
            }
            return file;
        }

        private void rotateFile(int index) {
            File file = new File(getLogDir(), getRotatedFileName(index));
            if (file.exists()) {
                // Index 4 is the oldest kept file, so it is deleted rather than shifted.
                if (index == 4) {
                    file.delete();
                } else {
                    File newFile = new File(getLogDir(), getRotatedFileName(index + 1));
                    if (file.exists()) {
                        file.renameTo(newFile);
                    }
                }
            }
        }

        public void logDebug(String subTag, String log) {
            writeLog(Log.DEBUG, subTag, log);
        }

        public void logInfo(String subTag, String log) {
            writeLog(Log.INFO, subTag, log);
        }
    }
}
