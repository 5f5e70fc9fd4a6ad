package com.galnovex.chaoke.base.esn.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * Small file cache of strings and objects, one file per key in the app's cache folder. An entry
 * put with a save time (seconds) is dropped once it is older.
 */
public class ACache {

    public static final int TIME_HOUR = 60 * 60;
    public static final int TIME_DAY = TIME_HOUR * 24;

    private static final String DIR_NAME = "ACache";
    private static final char SEPARATOR = ' ';

    private final File mDir;
    private final long mMaxSize;
    private final int mMaxCount;

    private ACache(File dir, long maxSize, int maxCount) {
        mDir = dir;
        mMaxSize = maxSize;
        mMaxCount = maxCount;
        mDir.mkdirs();
    }

    /**
     * The cache with no limits but those of the disk.
     */
    public static ACache getCatch(Context context) {
        return get(context, Long.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * A cache that keeps at most maxSize bytes in at most maxCount files; the oldest go first.
     */
    public static ACache get(Context context, long maxSize, int maxCount) {
        return new ACache(new File(context.getCacheDir(), DIR_NAME), maxSize, maxCount);
    }

    private File file(String key) {
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        put(key, value, -1);
    }

    public void put(String key, String value, int saveTime) {
        try {
            putBytes(key, value.getBytes("UTF-8"), saveTime);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void put(String key, Serializable value) {
        put(key, value, -1);
    }

    public void put(String key, Serializable value, int saveTime) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            putBytes(key, bytes.toByteArray(), saveTime);
        } catch (IOException e) {
            MLog.e("ACache", "put " + key + ": " + e);
        }
    }

    private synchronized void putBytes(String key, byte[] data, int saveTime) {
        String head = (saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0L) + String.valueOf(SEPARATOR);
        byte[] headBytes = head.getBytes();
        byte[] all = new byte[headBytes.length + data.length];
        System.arraycopy(headBytes, 0, all, 0, headBytes.length);
        System.arraycopy(data, 0, all, headBytes.length, data.length);
        FileUtil.writeFile(all, mDir.getPath(), file(key).getName());
        trim();
    }

    private synchronized byte[] getBytes(String key) {
        File f = file(key);
        if (!f.isFile()) {
            return null;
        }
        byte[] all = FileUtil.getBytesFromFile(f);
        if (all == null) {
            return null;
        }
        int index = 0;
        while (index < all.length && all[index] != SEPARATOR) {
            index++;
        }
        long expiry = Long.parseLong(new String(all, 0, index));
        if (expiry > 0 && System.currentTimeMillis() > expiry) {
            f.delete();
            return null;
        }
        byte[] data = new byte[all.length - index - 1];
        System.arraycopy(all, index + 1, data, 0, data.length);
        return data;
    }

    public String getAsString(String key) {
        byte[] data = getBytes(key);
        try {
            return data == null ? null : new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public Object getAsObject(String key) {
        byte[] data = getBytes(key);
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public boolean remove(String key) {
        return file(key).delete();
    }

    private void trim() {
        File[] files = mDir.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        int count = files.length;
        while ((size > mMaxSize || count > mMaxCount) && count > 0) {
            File oldest = null;
            for (File f : files) {
                if (f.exists() && (oldest == null || f.lastModified() < oldest.lastModified())) {
                    oldest = f;
                }
            }
            if (oldest == null) {
                break;
            }
            size -= oldest.length();
            count--;
            oldest.delete();
        }
    }
}
