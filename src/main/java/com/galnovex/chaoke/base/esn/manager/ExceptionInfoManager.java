/*
 * Writes crash stack traces and ANR text to size-capped log files and later uploads them. Each log
 * type keeps its current file path in shared preferences. An entry is appended there while the
 * file stays within LOG_FILE_MAX_LEN bytes; otherwise a new timestamp-named file is created and
 * its path saved. uploadLog schedules uploadLogSync on the shared executor. uploadLogSync sends
 * each log file in the crash directory as its own request, over Wi-Fi only, and deletes each file
 * whose upload returns error code "0".
 */
package com.galnovex.chaoke.base.esn.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.NetWorkUtils;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.StorageUtil;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.util.SystemUtil;
import com.galnovex.chaoke.base.esn.util.Util;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ExceptionInfoManager {
    /**
     * Each log file holds at most 300 * 1024 = 307200 bytes. That is compared against file.length()
     * plus the entry's size in bytes, newline included.
     */
    private static final int LOG_FILE_MAX_LEN = 300 * 1024;
    /** FileUtil writes the log files in UTF-8. */
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String LOG_FILE_EXT = ".log";
    private static final String PREFIX_CRASH = "crash-";
    private static final String PREFIX_ANR = "anr-";

    private static ExceptionInfoManager sInstance;

    private ExceptionInfoManager() {

    }

    /**
     * Double-checked lazy singleton: the re-check inside the lock keeps threads that raced past
     * the first check from each creating an instance.
     */
    public static ExceptionInfoManager getInstance() {
        if (null != sInstance) {
            return sInstance;
        }

        synchronized (ExceptionInfoManager.class) {
            if (null != sInstance) {
                return sInstance;
            }

            sInstance = new ExceptionInfoManager();
            return sInstance;
        }
    }

    /**
     * Prints the throwable's stack trace, then walks the getCause chain printing each cause's
     * trace again into the same buffer, and saves the text as a timestamped crash entry. A null
     * throwable writes nothing.
     */
    public void saveCrashInfo2File(Throwable ex) {
        if (null == ex) {
            return;
        }

        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (null != cause) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        printWriter.close();
        String logInfo = result.toString();

        saveLogWithTime2File(logInfo, LogType.Crash);
    }

    /**
     * ANR text is stored as given, without the time prefix that crash entries get.
     */
    public void saveAnrInfo2File(String logInfo) {
        saveLog2File(logInfo, LogType.Anr);
    }

    /**
     * Prefixes the entry with local time as month-day and hours down to milliseconds, followed by
     * two spaces; empty text is ignored.
     */
    public void saveLogWithTime2File(String logInfo, LogType type) {
        if (TextUtils.isEmpty(logInfo)) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        String logTime = Util.formatTime(currentTime, "MM-dd HH:mm:ss.SSS");
        logInfo = logTime + "  " + logInfo;
        saveLog2File(logInfo, type);
    }

    private void saveLog2File(String logInfo, LogType type) {
        if (TextUtils.isEmpty(logInfo)) {
            return;
        }

        String key;
        String logFilePrefix;
        // Crash also serves as the fallback for any other type, supplying both the preferences key
        // and the file prefix.
        switch (type) {
            case Anr:
                key = "anr_log_path";
                logFilePrefix = PREFIX_ANR;
                break;
            case Crash:
            default:
                key = "crash_log_path";
                logFilePrefix = PREFIX_CRASH;
                break;

        }

        String path = SharedPreferencesUtil.getString(ESNBaseApplication.getContext(), key, "");
        // Entries are cut so that, with the trailing newline, they fit within the cap in bytes.
        // Every entry ends with a newline.
        String entry = fitToCap(logInfo);
        // Appends to the saved file if that file is missing or still has room for this entry's
        // bytes; otherwise a new file is created and becomes the saved path for this type.
        if (isLogPathValid(path, entry.getBytes(UTF_8).length)) {
            FileUtil.writeFile(path, true, entry);
        } else {
            String newLogFilePath = genLogFilePath(logFilePrefix, logInfo.length());
            SharedPreferencesUtil.saveString(ESNBaseApplication.getContext(), key, newLogFilePath);
            FileUtil.writeFile(newLogFilePath, true, entry);
        }
    }

    /**
     * Trims the entry so that it plus a newline fits the cap in UTF-8 bytes. It first cuts to
     * LOG_FILE_MAX_LEN chars; then, while still over, it drops max(1, excess/4) chars from the end
     * and measures again. Example: 400,000 ASCII chars are cut to 307,200; with the newline that
     * is 307,201 bytes, excess 1, so one char is dropped, leaving 307,200 bytes.
     */
    private String fitToCap(String logInfo) {
        String entry = logInfo.length() > LOG_FILE_MAX_LEN
                ? StringUtils.substring(logInfo, 0, LOG_FILE_MAX_LEN) : logInfo;
        int excess = (entry + "\n").getBytes(UTF_8).length - LOG_FILE_MAX_LEN;
        while (excess > 0) {
            entry = entry.substring(0, entry.length() - Math.max(1, excess / 4));
            excess = (entry + "\n").getBytes(UTF_8).length - LOG_FILE_MAX_LEN;
        }
        return entry + "\n";
    }

    /**
     * False for an empty path and true for a path with no file yet; for an existing file, true
     * only if its length plus appendSize stays within LOG_FILE_MAX_LEN.
     */
    private boolean isLogPathValid(String path, int appendSize) {
        boolean ret = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                if (file.length() + appendSize <= LOG_FILE_MAX_LEN) {
                    ret = true;
                }
            } else {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Names the file prefix + current millis + .log under the crash directory. If that name
     * belongs to a file without room, it sleeps 1 ms so the next call sees a later timestamp, and
     * tries again. An appendSize above the cap returns the first name at once.
     */
    private String genLogFilePath(String prefix, int appendSize) {
        String fileName = genLogFileName(prefix);
        String logPath = StorageUtil.CRASH_PATH + File.separator + fileName;
        if (appendSize > LOG_FILE_MAX_LEN || isLogPathValid(logPath, appendSize)) {
            return logPath;
        }

        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return genLogFilePath(prefix, appendSize);
    }

    private String genLogFileName(String prefix) {
        StringBuffer sb = new StringBuffer(prefix);
        sb.append(System.currentTimeMillis());
        sb.append(LOG_FILE_EXT);
        return sb.toString();
    }

    /**
     * Runs uploadLogSync once on the shared scheduled executor after the given delay in
     * milliseconds.
     */
    public void uploadLog(int time) {

        ScheduledExecutorService service = CommonThreadPoolExecutor.getInstance().getExecutor();
        service.schedule(new Runnable() {
            @Override
            public void run() {
                uploadLogSync();
            }
        }, time, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops early without storage write permission, when not on Wi-Fi, or when the crash directory
     * is absent or empty.
     */
    private void uploadLogSync() {
        Context context = ESNBaseApplication.getContext();
        //write log
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        //network
        if (NetWorkUtils.getCurrentActiveNetworkType(context) != ConnectivityManager.TYPE_WIFI) {
            return;
        }

        File dire = new File(StorageUtil.CRASH_PATH);
        if (!dire.exists()) {
            return;
        }

        File children[] = dire.listFiles();
        if (children.length <= 0) {
            return;
        }

        // Metadata fields shared by every file's request; each request copies this list and adds
        // its own message.
        List<NameValuePair> files = new ArrayList<NameValuePair>();
        files.add(new BasicNameValuePair("type", "android"));
        files.add(new BasicNameValuePair("version",
                SystemUtil.getAppVersionName(ESNBaseApplication.getContext())));
        files.add(new BasicNameValuePair("os_version", SystemUtil.getOsVersion()));
        String deviceModel = SystemUtil.getBrand() + SystemUtil.getModel();
        files.add(new BasicNameValuePair("device", deviceModel));
        files.add(new BasicNameValuePair("member_id", UserInfoManager.getInstance().getMuserId() + ""));
        files.add(new BasicNameValuePair("date_time", RelativeDateFormat.formatTime(new Date().getTime()) + ""));
        files.add(new BasicNameValuePair("device_id", Util.getDeviceId(ESNBaseApplication.getContext())));
        files.add(new BasicNameValuePair("network_env", SystemUtil.getNetStatStr(ESNBaseApplication.getContext())));
        MAsyncTask.OnTaskListener listener = new MAsyncTask.OnTaskListener() {

            @Override
            public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface interfaze) {

            }

            @Override
            public void onPostExecute(final MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface interfaze,
                                      final String result) {

                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    public void run() {
                        // The TaskMessage built for each request carries its File in obj, so this
                        // callback deletes exactly the file that was uploaded.
                        String errorCode = GsonUtils.getJmodel(result, null).getError_code();
                        if ("0".equals(errorCode)) {
                            FileUtil.deleteFile((File) msg.obj);
                        }
                    }
                });

            }
        };

        int i = 0;
        for (; i < children.length; ++i) {
            // Files over the cap are deleted without being uploaded.
            if (children[i].length() > LOG_FILE_MAX_LEN) {
                FileUtil.deleteFile(children[i]);
                continue;
            }
            try {
                String message = FileUtil.readFile(children[i].getPath());

                List<NameValuePair> params = new ArrayList<NameValuePair>(files);
                params.add(new BasicNameValuePair("message", message));

                // Each file is its own request; a reading or sending failure is printed and the
                // loop moves on to the next file.
                MAsyncTask.mutilsInvokeApi(new MAsyncTask.TaskMessage(0, children[i]),
                        ESNConstants.InvokeRequestCategory.NLERRORLOG,
                        ESNConstants.RequestInterface.INVOKE_NLERRORLOG_INSERTLOG,
                        listener, params.toArray(new NameValuePair[]{}));

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // One-second pause between requests, so n files take about n seconds on this
                // thread.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    public enum LogType {
        Crash,
        Anr
    }
}
