/*
 * Wraps one private SharedPreferences file, named by EMM_LOCA_PATH, with static helpers to read,
 * write and remove values. The typed setter and getter choose the storage method from the simple
 * class name of the value passed in, covering Integer, Boolean, String, Float and Long.
 */
package com.galnovex.emm.data;

import android.content.Context;
import android.content.SharedPreferences;

public class YYUDALoca {

    public static final String EMM_LOCA_PATH = "emm-loca-path";

    /**
     * Reads a string, giving an empty string when the key is absent.
     */
    public static String getAppLoca(Context cont,String key){
        SharedPreferences preferences = cont.getSharedPreferences(EMM_LOCA_PATH, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    /**
     * inObj must not be null because its class is read first; a type outside the five listed adds
     * nothing, yet commit still runs.
     */
    public static void setAppLoca(Context cont, String key, Object inObj){
        String tString = inObj.getClass().getSimpleName();
        SharedPreferences spref = cont.getSharedPreferences(EMM_LOCA_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor sync = spref.edit();
        if("Integer".equals(tString)){
            sync.putInt(key, (Integer)inObj);
        }else if("Boolean".equals(tString)){
            sync.putBoolean(key, (Boolean)inObj);
        }else if("String".equals(tString)){
            sync.putString(key, (String)inObj);
        }else if("Float".equals(tString)){
            sync.putFloat(key, (Float)inObj);
        }else if("Long".equals(tString)){
            sync.putLong(key, (Long)inObj);
        }
        sync.commit();
    }

    /**
     * inObj both picks the type and serves as the default, so passing 0 reads an int and yields 0
     * when the key is missing; other types return null.
     */
    public static Object getAppLoca(Context cont, String key, Object inObj){
        String tString = inObj.getClass().getSimpleName();
        Object tempObj = null;
        SharedPreferences spref = cont.getSharedPreferences(EMM_LOCA_PATH, Context.MODE_PRIVATE);
        if("Integer".equals(tString)){
            tempObj = spref.getInt(key, (Integer)inObj);
        }else if("Boolean".equals(tString)){
            tempObj = spref.getBoolean(key, (Boolean)inObj);
        }else if("String".equals(tString)){
            tempObj = spref.getString(key, (String)inObj);
        }else if("Float".equals(tString)){
            tempObj = spref.getFloat(key, (Float)inObj);
        }else if("Long".equals(tString)){
            tempObj = spref.getLong(key, (Long)inObj);
        }
        return tempObj;
    }

    public static void deleteAppLoca(Context cont, String key){
        SharedPreferences sp = cont.getSharedPreferences(EMM_LOCA_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor sync = sp.edit();
        sync.remove(key);
        sync.commit();
    }

    /**
     * Clears every key in this one preferences file and writes the change at once.
     */
    public static void deleteAllAppLocaAppLoca(Context cont){
        SharedPreferences sp = cont.getSharedPreferences(EMM_LOCA_PATH, Context.MODE_PRIVATE);
        SharedPreferences.Editor sync = sp.edit();
        sync.clear();
        sync.commit();
    }
}
