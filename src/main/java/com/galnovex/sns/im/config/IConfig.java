package com.galnovex.sns.im.config;

import android.content.Context;

/**
 * Key-value settings store.
 */
public interface IConfig {

    void setString(String key, String value);

    void setString(Context context, int key, String value);

    void setInt(String key, int value);

    void setInt(Context context, int key, int value);

    void setBoolean(String key, Boolean value);

    void setBoolean(Context context, int key, Boolean value);

    void setByte(String key, byte[] value);

    void setByte(Context context, int key, byte[] value);

    void setShort(String key, short value);

    void setShort(Context context, int key, short value);

    void setLong(String key, long value);

    void setLong(Context context, int key, long value);

    void setFloat(String key, float value);

    void setFloat(Context context, int key, float value);

    void setDouble(String key, double value);

    void setDouble(Context context, int key, double value);

    void setConfig(Object t);

    String getString(String key, String defaultValue);

    String getString(Context context, int key, String defaultValue);

    int getInt(String key, int defaultValue);

    int getInt(Context context, int key, int defaultValue);

    boolean getBoolean(String key, Boolean defaultValue);

    boolean getBoolean(Context context, int key, Boolean defaultValue);

    byte[] getByte(String key, byte[] defaultValue);

    byte[] getByte(Context context, int key, byte[] defaultValue);

    short getShort(String key, Short defaultValue);

    short getShort(Context context, int key, Short defaultValue);

    long getLong(String key, Long defaultValue);

    long getLong(Context context, int key, Long defaultValue);

    float getFloat(String key, Float defaultValue);

    float getFloat(Context context, int key, Float defaultValue);

    double getDouble(String key, Double defaultValue);

    double getDouble(Context context, int key, Double defaultValue);

    <T> T getConfig(Class<T> cla);

    void remove(String key);

    void remove(String... keys);

    void clear();
}
