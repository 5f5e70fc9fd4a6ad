/*
 * Wraps android.util.Log so each message is written only when BuildConfig.DEBUG is true. Overloads
 * taking a tag object derive the tag with getPureClassName, and those taking a tag string pass it
 * straight through. The format-style overloads route through log, which applies String.format,
 * attaches any stack trace and writes under the fixed tag DEBUG. LogIntent renders an Intent's
 * action, categories, data, type, flags, package, component, bounds and extras into one line and
 * sends it through the debug path.
 */
package com.galnovex.emm.util;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.galnovex.emm.data.BuildConfig;

import java.util.Iterator;
import java.util.Set;

public final class LogMa {
    /**
     * Message on the first line, stack trace text after it.
     */
    private static final String LOG_FORMAT = "%1$s\n%2$s" ;
    private static final String TAG = "DEBUG" ;
    public static void e(Object cls,String msg){
        if(BuildConfig.DEBUG){
            String className = getPureClassName(cls);
            Log.e(className, msg) ;
        }
    }
    /**
     * With two String arguments Java picks this fixed-arity overload over e(String, Object...),
     * since varargs methods are considered only when no fixed-arity match exists; the same holds
     * for d(String, String).
     */
    public static void e(String clazz,String msg){
        if(BuildConfig.DEBUG){
            Log.e(clazz,msg) ;
        }
    }public static void v(String clazz,String msg){
        if(BuildConfig.DEBUG){
            Log.v(clazz,msg) ;
        }
    }
    public static void d(Object cls,String msg){
        if(BuildConfig.DEBUG){
            String className = getPureClassName(cls);
            Log.d(className, msg) ;
        }
    }
    public static void d(String clazz,String msg){
        if(BuildConfig.DEBUG){
            Log.d(clazz, msg) ;
        }
    }

    public static void d(String clazz,String msg,Throwable t){
        if(BuildConfig.DEBUG){
            Log.d(clazz, msg,t) ;
        }
    }

    public static void i(Object cls,String msg){
        if(BuildConfig.DEBUG){
            String className = getPureClassName(cls);
            Log.i(className, msg) ;
        }
    }
    public static void w(Object cls,String msg){
        if(BuildConfig.DEBUG){
            String className = getPureClassName(cls);
            Log.w(className, msg) ;
        }
    }


    /**
     * Reached when a later argument is not a String or there are more than two arguments, e.g.
     * d("count %d", 3) logs "count 3" under tag DEBUG.
     */
    public static void d(String format, Object... args) {
        log(Log.DEBUG, null, format, args);
    }


    public static void i(String format, Object... args) {
        log(Log.INFO, null, format, args);
    }

    /** Log a warning message with optional format args. */
    public static void w(String format, Object... args) {
        log(Log.WARN, null, format, args);
    }

    public static void e(Throwable t){
        // The trailing null binds to the format parameter and args is empty, so log falls back to
        // the throwable's message.
        log(Log.ERROR,t,null) ;
    }
    /** Log an error message with optional format args.  */
    public static void e(String format, Object... args) {
        log(Log.ERROR, null, format, args);
    }

    /** Log an error with exception and optional format args.  */

    public static void e(Throwable t, String format, Object... args) {
        log(Log.ERROR, t, format, args);
    }

    private static void log(int priority, Throwable t, String format, Object... args) {
        if (BuildConfig.DEBUG ) {
            // Formatting only runs when args are given, so a message containing % with no args is
            // logged unchanged.
            if (args.length > 0) {
                format = String.format(format, args);
            }

            if (t != null) {
                if (format == null) {
                    format = t.getMessage();
                }
                // A null message from the throwable is written as the text null before the trace.
                format = String.format(LOG_FORMAT, format, Log.getStackTraceString(t));
            }

            Log.println(priority, TAG, format);
        }
    }


    /**
     * A String argument is used verbatim as the tag; any other object yields its class name after
     * the last dot, e.g. an instance of a.b.MainActivity gives MainActivity, and a nested class
     * keeps Outer$Inner. A null argument throws NullPointerException from getClass.
     */
    private static String getPureClassName(Object cls){
        String className = cls.getClass().getName();
        if("java.lang.String".equals(className)){
            className = cls.toString() ;
        }else{
            int endIndex = className.lastIndexOf('.');
            if (endIndex > 0) {
                className = className.substring(endIndex+1);
            }
        }
        return className;
    }

    /**
     * The text is built even when debug logging is off; only the final d call is gated. The
     * parameter TAG shadows the class field, and for a plain Intent the log tag becomes TAG plus
     * ":Intent", for example "Main:Intent".
     */
    public static void LogIntent(String TAG,Intent intent){
        if(intent==null)
            return;
        StringBuffer retLog = new StringBuffer();
        retLog = retLog.append("Intent { ");

        String action = intent.getAction();
        if (action != null){
            retLog = retLog.append("act = ").append(action).append(",");
        }

        java.util.Set<String> category = intent.getCategories();
        if (category != null) {
            retLog = retLog.append(" cat = [");
            // first suppresses the separator before the first category, giving cat = [A, B].
            boolean first = true;
            String separator = ", ";
            java.util.Iterator<String> iterator = category.iterator();
            while (iterator.hasNext()) {
                if (first) {
                    first = false;
                } else {
                    retLog = retLog.append(separator);
                }
                retLog = retLog.append(iterator.next());
            }
            retLog = retLog.append("]");
        }

        Uri data = intent.getData();
        if (data != null){
            retLog = retLog.append(" dat = ").append(data).append(",");
        }


        String type = intent.getType();
        if (type != null){
            retLog = retLog.append(" typ = ").append(type).append(",");
        }


        int flags = intent.getFlags();
        if (flags != 0){
            retLog = retLog.append(" flg = 0x").append(Integer.toHexString(flags)).append(",");
        }

        String pkg = intent.getPackage();
        if (pkg != null) {
            retLog = retLog.append(" pkg = ").append(pkg).append(",");
        }

        ComponentName cmp = intent.getComponent();
        if (cmp != null) {
            retLog = retLog.append(" cmp = ").append(cmp.flattenToShortString()).append(",");
        }

        Rect sourceBounds = intent.getSourceBounds();
        if (sourceBounds != null) {
            // Wrapped so a failure while formatting the bounds is logged instead of ending the
            // whole dump.
            try {
                retLog = retLog.append(" bnds = ").append(sourceBounds.toShortString()).append(",");
            }catch(Exception e){
                e("LogMa",e.toString());
            }
        }

        Bundle extras = intent.getExtras();
        if (extras != null){
            retLog = retLog.append(" extras = [");

            int i=0;
            Set<String> keys = extras.keySet();
            Iterator it = keys.iterator();
            while(it.hasNext()){
                String key = (String)it.next();
                retLog = retLog.append(key).append(" = ");

                Object object = extras.get(key);
                // A nested Bundle is expanded one level deep; Bundles inside it are appended
                // through their own toString.
                if(object!=null && object instanceof Bundle) {
                    retLog = retLog.append(" [");
                    retLog = retLog.append("extras2 = [");
                    Bundle extras2 = (Bundle)object;

                    Set<String> keys2 = extras2.keySet();
                    Iterator it2 = keys2.iterator();
                    int j=0;
                    while(it2.hasNext()){
                        String key2 = (String)it2.next();
                        Object object2 = extras2.get(key2);
                        retLog = retLog.append(key2).append(" = ");
                        // byte[] values are decoded with the platform default charset instead of
                        // printing the array reference.
                        if(object2 instanceof byte[]){
                            String bString = new String((byte[])object2);
                            retLog = retLog.append(bString);
                        }else {
                            retLog = retLog.append(object2);
                        }
                        j++;
                        // j counts entries written, so a comma follows every entry except the
                        // last; with three keys separators follow the first and second.
                        if(j<=extras2.size()-1) {
                            retLog = retLog.append(", ");
                        }
                    }

                    retLog = retLog.append("]");
                    retLog = retLog.append(" ]");
                }else {
                    if(object instanceof byte[]){
                        String bString = new String((byte[])object);
                        retLog = retLog.append(bString);
                    }else {
                        retLog = retLog.append(object);
                    }
                }
                i++;
                if(i<=extras.size()-1) {
                    retLog = retLog.append(", ");
                }
            }
            retLog = retLog.append("]");
        }

        retLog = retLog.append(" }");

        d(TAG+":"+getPureClassName(intent), retLog.toString());
    }
}
