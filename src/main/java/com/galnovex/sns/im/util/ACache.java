package com.galnovex.sns.im.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;

/**
 * A small file cache of strings and serializable objects, each with an optional life time in
 * seconds. Past its life time an entry reads as null and is removed.
 */
public class ACache {

    private static final String DEFAULT_NAME = "ACache";

    private final File dir;
    private final long maxSize;
    private final int maxCount;

    private ACache(File dir, long maxSize, int maxCount) {
        this.dir = dir;
        this.maxSize = maxSize;
        this.maxCount = maxCount;
        dir.mkdirs();
    }

    public static ACache getCatch(Context context) {
        return get(context, 50 * 1024 * 1024, Integer.MAX_VALUE);
    }

    public static ACache get(Context context, int maxSize, int maxCount) {
        return new ACache(new File(context.getCacheDir(), DEFAULT_NAME), maxSize, maxCount);
    }

    private File file(String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(key.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return new File(dir, sb.toString());
        } catch (Exception e) {
            return new File(dir, String.valueOf(key.hashCode()));
        }
    }

    public void put(String key, String value) {
        put(key, (Serializable) value, -1);
    }

    public void put(String key, String value, int saveTimeSeconds) {
        put(key, (Serializable) value, saveTimeSeconds);
    }

    public void put(String key, Serializable value) {
        put(key, value, -1);
    }

    public void put(String key, Serializable value, int saveTimeSeconds) {
        long expires = saveTimeSeconds > 0 ? System.currentTimeMillis() + saveTimeSeconds * 1000L : -1L;
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
            try {
                out.writeLong(expires);
                out.writeObject(value);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            file(key).delete();
        }
        trim();
    }

    /** Removes the oldest entries past the size or count limit. */
    private void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= maxSize && files.length <= maxCount) {
            return;
        }
        java.util.Arrays.sort(files, new java.util.Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        int count = files.length;
        for (File f : files) {
            if (total <= maxSize && count <= maxCount) {
                break;
            }
            total -= f.length();
            count--;
            f.delete();
        }
    }

    public Object getAsObject(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
            try {
                long expires = in.readLong();
                if (expires > 0 && System.currentTimeMillis() > expires) {
                    f.delete();
                    return null;
                }
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public String getAsString(String key) {
        Object o = getAsObject(key);
        return o instanceof String ? (String) o : null;
    }

    public boolean remove(String key) {
        return file(key).delete();
    }
}
