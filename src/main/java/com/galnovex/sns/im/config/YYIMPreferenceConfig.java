/*
 * Stores and reads app settings in one private SharedPreferences file named after the app package.
 * Every getter and setter goes through getSharedPreferences, which opens the file lazily from
 * YYIMChat's app context. When there is no context or an exception is thrown, reads return their
 * default and writes are dropped. Short, double and byte[] values are kept as strings (decimal
 * text or Base64), while the other types use native preference types. Each Context/int overload
 * turns a string resource into the key and delegates. setConfig and getConfig map an object's
 * base-type fields to keys of the same name by reflection.
 */
package com.galnovex.sns.im.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.MetaReader;
import com.galnovex.sns.im.util.common.YMReflectUtils;

import java.lang.reflect.Field;

public class YYIMPreferenceConfig implements IConfig {
    private final static String TAG = "PreferenceConfig";
    /**
     * Built when the class is first loaded, so the constructor runs once and reads YYIMChat's
     * context at that moment.
     */
    private static YYIMPreferenceConfig instance = new YYIMPreferenceConfig();
    private SharedPreferences sharedPreferences;

    private YYIMPreferenceConfig() {
        // If the app context is missing here, the file is opened later on first use, but APP_KEY
        // and ETP_KEY are not written again; any exception in this block is swallowed, leaving
        // them unset.
        try {
            Context context = YYIMChat.getInstance().getAppContext();
            if (context != null) {
                sharedPreferences = context
                        .getSharedPreferences(getDefaultSharedPreferenceName(context),
                                Context.MODE_PRIVATE);
            }
            //从xml配置文件中获取AppKey
            String apiKey = MetaReader.readMetaData(context, "com.galnovex.sns.im.appid");
            String etpKey = MetaReader.readMetaData(context, "com.galnovex.sns.im.etpid");

            // Each time the instance is built, APP_KEY and ETP_KEY are overwritten with the
            // manifest meta-data values read above.
            setString("APP_KEY", apiKey);
            setString("ETP_KEY", etpKey);
        } catch (Exception e) {

        }
    }
    private String getDefaultSharedPreferenceName(Context context){
        // Example: the package "com.example.app" gives "com.example.app_ympreferences"; without a
        // context, the name is just the suffix.
        String sharedPreferenceName = "_ympreferences";
        if (context != null) {
            sharedPreferenceName = context.getPackageName() + sharedPreferenceName;
        }else{
            YYIMLogger.d("getDefaultSharedPreferenceName YYIMChat context is null.");
        }
        return sharedPreferenceName;
    }

    public synchronized static YYIMPreferenceConfig getInstance() {
        return instance;
    }

    // 将id转化为string
    private String getKey(Context context, int id) {
        // Converts a string resource id into its text, which becomes the preference key for every
        // Context/int overload.
        return context.getString(id);
    }

    private SharedPreferences getSharedPreferences() {
        try {
            // Retries opening the file on each call while it is still null, so a context that
            // becomes available after construction is picked up.
            if (sharedPreferences == null) {
                Context context = YYIMChat.getInstance().getAppContext();
                if(context != null) {
                    sharedPreferences = context
                            .getSharedPreferences(getDefaultSharedPreferenceName(context),
                                    Context.MODE_PRIVATE);
                }
            }
        } catch (Exception e) {
        }
        return sharedPreferences;
    }

    @Override
    public void setString(String key, String value) {

        try {
            if(getSharedPreferences() != null) {
                // commit writes to storage before returning, so a following read in any method
                // sees the new value.
                getSharedPreferences().edit().putString(key, value).commit();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void setString(Context context, int key, String value) {
        setString(getKey(context, key), value);
    }

    @Override
    public void setInt(String key, int value) {
        try {
            if(getSharedPreferences() != null) {
                getSharedPreferences().edit().putInt(key, value).commit();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void setInt(Context context, int key, int value) {
        setInt(getKey(context, key), value);
    }

    @Override
    public void setBoolean(String key, Boolean value) {
        try {
            if(getSharedPreferences() != null) {
                getSharedPreferences().edit().putBoolean(key, value).commit();
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void setBoolean(Context context, int key, Boolean value) {
        setBoolean(getKey(context, key), value);
    }

    @Override
    public void setByte(String key, byte[] value) {
        // Stored as a single-line Base64 string, and a null array stores null under the key.
        setString(key, value == null ? null : Base64.encodeToString(value, Base64.NO_WRAP));
    }

    @Override
    public void setByte(Context context, int key, byte[] value) {
        setByte(getKey(context, key), value);
    }

    @Override
    public void setShort(String key, short value) {
        // Kept as decimal text (for example, 7 becomes "7"), so getShort parses it instead of
        // reading a native value.
        setString(key, String.valueOf(value));
    }

    @Override
    public void setShort(Context context, int key, short value) {
        setShort(getKey(context, key), value);
    }

    @Override
    public void setLong(String key, long value) {
        try {
            if(getSharedPreferences() != null) {
                getSharedPreferences().edit().putLong(key, value).commit();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void setLong(Context context, int key, long value) {
        setLong(getKey(context, key), value);
    }

    @Override
    public void setFloat(String key, float value) {
        try {
            if(getSharedPreferences() != null) {
                getSharedPreferences().edit().putFloat(key, value).commit();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void setFloat(Context context, int key, float value) {
        setFloat(getKey(context, key), value);
    }

    @Override
    public void setDouble(String key, double value) {
        // Kept as text such as "2.5" because SharedPreferences has no double type, and getDouble
        // parses it back.
        setString(key, String.valueOf(value));
    }

    @Override
    public void setDouble(Context context, int key, double value) {
        setDouble(getKey(context, key), value);
    }

    @Override
    public void setConfig(Object t) {
        // Only fields declared on the object's own class are visited, not inherited ones;
        // transient fields and those YMReflectUtils does not report as base types are skipped.
        Field[] fields = t.getClass().getDeclaredFields();
        for (Field f : fields) {
            if (YMReflectUtils.isTransient(f)
                    || !YMReflectUtils.isBaseDateType(f)) {
                continue;
            }
            String fieldName = f.getName();
            f.setAccessible(true);
            // Each field is written under its own name; for example, an int field port holding
            // 8080 goes to key "port" through setInt.
            setValue(f, fieldName, t);
        }
    }

    @SuppressWarnings("unchecked")
    private void setValue(Field f, String fieldName, Object object) {
        try {
            // Boxed and primitive types share a branch, and a null boxed numeric value fails to
            // unbox at the call, is caught and logged, and that field is not written.
            Class classType = f.getType();
            if (classType.equals(String.class)) {
                setString(fieldName, (String) f.get(object));
            } else if (classType.equals(Integer.class) || classType == int.class) {
                setInt(fieldName, (Integer) f.get(object));
            } else if (classType.equals(Float.class) || classType == float.class) {
                setFloat(fieldName, (Float) f.get(object));
            } else if (classType.equals(Double.class) || classType == double.class) {
                setDouble(fieldName, (Double) f.get(object));
            } else if (classType.equals(Short.class) || classType == short.class) {
                setShort(fieldName, (Short) f.get(object));
            } else if (classType.equals(Long.class) || classType == long.class) {
                setLong(fieldName, (Long) f.get(object));
            } else if (classType.equals(Boolean.class) || classType == boolean.class) {
                setBoolean(fieldName, (Boolean) f.get(object));
            }
        } catch (Exception e) {
            YYIMLogger.d(e);
        }
    }


    @Override
    public String getString(String key, String defaultValue) {
        // The default is returned when the file is unavailable or the read throws, for example
        // when the key holds a value of another type.
        String result = defaultValue;
        try {
            if(getSharedPreferences() != null) {
                result = getSharedPreferences().getString(key, defaultValue);
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public String getString(Context context, int key, String defaultValue) {
        return getString(getKey(context, key), defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        int result = defaultValue;
        try {
            if(getSharedPreferences() != null) {
                result = getSharedPreferences().getInt(key, defaultValue);
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public int getInt(Context context, int key, int defaultValue) {
        return getInt(getKey(context, key), defaultValue);
    }

    @Override
    public boolean getBoolean(String key, Boolean defaultValue) {
        boolean result = defaultValue;
        try {
            if(getSharedPreferences() != null) {
                result = getSharedPreferences().getBoolean(key, defaultValue);
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public boolean getBoolean(Context context, int key, Boolean defaultValue) {
        return getBoolean(getKey(context, key), defaultValue);
    }

    @Override
    public byte[] getByte(String key, byte[] defaultValue) {
        byte[] result = defaultValue;
        try {
            String stored = getString(key, null);
            if (stored != null) {
                // DEFAULT decoding accepts the NO_WRAP output written by setByte, and stored text
                // that is not valid Base64 throws and leaves the default.
                result = Base64.decode(stored, Base64.DEFAULT);
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public byte[] getByte(Context context, int key, byte[] defaultValue) {
        return getByte(getKey(context, key), defaultValue);
    }

    @Override
    public short getShort(String key, Short defaultValue) {
        short result;
        try {
            // A missing key yields "", which fails to parse and falls back to the default, as does
            // text outside the short range such as "40000".
            String resp = getString(key, "");
            result = Short.valueOf(resp);
        } catch (Exception e) {
            result = defaultValue;
        }
        return result;
    }

    @Override
    public short getShort(Context context, int key, Short defaultValue) {
        return getShort(getKey(context, key), defaultValue);
    }

    @Override
    public long getLong(String key, Long defaultValue) {
        long result = defaultValue;
        try {
            if(getSharedPreferences() != null) {
                result = getSharedPreferences().getLong(key, defaultValue);
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public long getLong(Context context, int key, Long defaultValue) {
        return getLong(getKey(context, key), defaultValue);
    }

    @Override
    public float getFloat(String key, Float defaultValue) {
        float result = defaultValue;
        try {
            if(getSharedPreferences() != null) {
                result = getSharedPreferences().getFloat(key, defaultValue);
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public float getFloat(Context context, int key, Float defaultValue) {
        return getFloat(getKey(context, key), defaultValue);
    }

    @Override
    public double getDouble(String key, Double defaultValue) {
        double result;
        try {
            String resp = getString(key, "");
            // As in getShort, the "" returned for a missing key, or any non-numeric text, falls
            // back to the default.
            result = Double.valueOf(resp);
        } catch (Exception e) {
            result = defaultValue;
        }
        return result;
    }

    @Override
    public double getDouble(Context context, int key, Double defaultValue) {
        return getDouble(getKey(context, key), defaultValue);
    }

    /**
     * <p>Title: getConfig</p>
     * <p>Description: 获取配置文件中配置属性</p>
     *
     * @return T
     */
    @Override
    public <T> T getConfig(Class<T> cla) {
        // newInstance needs an accessible no-argument constructor; if it fails, the exception is
        // logged and null is returned, and an exception escaping a field read stops the loop and
        // returns the object filled so far.
        Field[] fields = cla.getDeclaredFields();
        T t = null;
        try {
            t = cla.newInstance();
            for (Field f : fields) {
                f.setAccessible(true);
                if (YMReflectUtils.isTransient(f)
                        || !YMReflectUtils.isBaseDateType(f)) {
                    continue;
                }
                String fieldName = f.getName();
                f.setAccessible(true);
                getValue(f, fieldName, t);
            }
        } catch (Exception e) {
            YYIMLogger.d(e);
        }
        return t;
    }

    /**
     * <p>Title: getValue</p>
     * <p>Description: 从配置文件中获取实体类的各属性</p>
     */
    private <T> void getValue(Field f, String fieldName, T t) {
        try {
            Class classType = f.getType();
            if (classType.equals(String.class)) {
                // Missing keys give an empty string, zero or false, replacing whatever initial
                // value the field had.
                f.set(t, getString(fieldName, ""));
            } else if (classType.equals(Integer.class) || classType == int.class) {
                f.set(t, getInt(fieldName, 0));
            } else if (classType.equals(Float.class) || classType == float.class) {
                f.set(t, getFloat(fieldName, 0.0f));
            } else if (classType.equals(Double.class) || classType == double.class) {
                f.set(t, getDouble(fieldName, 0.0D));
            } else if (classType.equals(Short.class) || classType == short.class) {
                f.set(t, getShort(fieldName, (short) 0));
            } else if (classType.equals(Long.class) || classType == long.class) {
                f.set(t, getLong(fieldName, 0L));
            } else if (classType.equals(Byte.class) || classType == byte.class) {
                f.set(t, getByte(fieldName, new byte[8]));
            } else if (classType.equals(Boolean.class) || classType == boolean.class) {
                f.set(t, getBoolean(fieldName, false));
            }
        } catch (IllegalArgumentException e) {
            YYIMLogger.d(TAG, e);
        } catch (IllegalAccessException e) {
            YYIMLogger.d(TAG, e);
        }

    }

    @Override
    public void remove(String key) {
        try {
            if(getSharedPreferences() != null) {
                getSharedPreferences().edit().remove(key).commit();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void remove(String... keys) {
        try {
            if(getSharedPreferences() != null) {
                // All keys are removed in one editor and saved with a single commit.
                SharedPreferences.Editor edit = getSharedPreferences().edit();
                for (String key : keys) {
                    edit.remove(key);
                }
                edit.commit();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void clear() {
        try {
            if(getSharedPreferences() != null) {
                // Wipes every key in the file, including APP_KEY and ETP_KEY written by the
                // constructor.
                getSharedPreferences().edit().clear().commit();
            }
        } catch (Exception e) {
        }
    }

}
