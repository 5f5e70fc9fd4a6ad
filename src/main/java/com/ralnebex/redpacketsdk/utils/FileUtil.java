package com.ralnebex.redpacketsdk.utils;

import android.content.Context;

import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.ErrorLogBean;
import com.ralnebex.redpacketsdk.presenter.impl.LogPresenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The request error log (one JSON object a line, uploaded once an hour) and the folder for ID photos.
 */
public class FileUtil {
    private static final long UPLOAD_INTERVAL = 60 * 60 * 1000;
    private static FileUtil instance;
    private long lastUploadTime;

    private FileUtil() {
    }

    public static synchronized FileUtil getInstance() {
        if (instance == null) {
            instance = new FileUtil();
        }
        return instance;
    }

    private File getLogFile() {
        Context context = RedPacket.getInstance().getContext();
        return new File(context.getFilesDir(), "rp_error.log");
    }

    public ErrorLogBean createObject(String name, String url, String timestamp, String message, String requestId) {
        ErrorLogBean bean = new ErrorLogBean();
        bean.name = name;
        bean.url = url;
        bean.timestamp = timestamp;
        bean.message = message;
        bean.requestId = requestId;
        return bean;
    }

    public synchronized void writeObjectToFile(ErrorLogBean bean) {
        try {
            FileWriter writer = new FileWriter(getLogFile(), true);
            writer.write(bean.toJson().toString());
            writer.write("\n");
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void deleteFile() {
        File file = getLogFile();
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Uploads the logged errors as a JSON array when the last upload is older than the interval.
     */
    public void checkUpload(long now) {
        if (now - lastUploadTime < UPLOAD_INTERVAL) {
            return;
        }
        lastUploadTime = now;
        File file = getLogFile();
        if (!file.exists() || file.length() == 0) {
            return;
        }
        JSONArray array = new JSONArray();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0) {
                    try {
                        array.put(new JSONObject(line));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        new LogPresenter().uploadLog(array.toString());
    }

    public File getImagePath() {
        Context context = RedPacket.getInstance().getContext();
        File dir = context.getExternalFilesDir("rp_images");
        return dir != null ? dir : new File(context.getFilesDir(), "rp_images");
    }

    public String createImageName() {
        return "rp_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
    }
}
