/*
 * Debug logging that reaches android.util.Log only while the static enabled flag is true,
 * appending the caller's simple class name, method, line and thread name to each message. Each
 * public method reads the current stack and treats element 3 as the caller, which on Android skips
 * the stack-capture frames and the log method itself. The Args variants join their arguments via
 * joinArgs first.
 */
package com.pelmetia.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 拍照控件自用调试日志。
 */
public final class DebugLog {

    /**
     * False by default, so nothing is logged until some code sets it; it is a plain static shared
     * across threads.
     */
    public static boolean enabled = false;

    public static String describeCaller(StackTraceElement stack) {
        String threadName;
        if (stack == null) {
            return "";
        }
        threadName = Thread.currentThread().getName();
        String fullClassName = stack.getClassName();
        String tmpName = "";
        if (!TextUtils.isEmpty(fullClassName)) {
            // Keeps the text after the last dot, so "com.pelmetia.util.DebugLog" becomes
            // "DebugLog"; a name with no dot stays whole because lastIndexOf gives -1.
            tmpName = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
        }
        // Produces text such as "--->[DebugLog.logDebug(L:42,T:main)]".
        tmpName = String.format("--->[%s.%s(L:%d,T:%s)]"
                , tmpName == null ? "" : tmpName
                , stack.getMethodName()
                , stack.getLineNumber()
                , threadName);
        if (tmpName == null) {
            tmpName = "";
        }
        return tmpName;
    }

    /**
     * Elements are joined with no separator and a trailing "-", so ("a", 1) gives "a1-"; null
     * elements print as "null", and a null array gives the fixed message instead.
     */
    private static String joinArgs(Object... obj) {
        StringBuffer help = new StringBuffer();
        if (obj == null) {
            help.append("no mesage.");
        } else {
            for (Object e : obj) {
                help.append(e);
            }
            help.append("-");
        }
        return help.toString();
    }

    public static void logWarn(String tag, String message) {
        if (!enabled) {
            return;
        }
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        StackTraceElement stack;
        // With fewer than four frames nothing is logged at all, not even the message.
        if (stacks != null && stacks.length > 3) {
            stack = stacks[3];
            Log.w(tag, message + describeCaller(stack));
        }
    }

    public static void logWarnArgs(String tag, Object... obj) {
        if (!enabled) {
            return;
        }
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        StackTraceElement stack;
        if (stacks != null && stacks.length > 3) {
            stack = stacks[3];
            Log.w(tag, joinArgs(obj) + describeCaller(stack));
        }
    }

    public static void logDebug(String tag, String message) {
        if (!enabled) {
            return;
        }
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        StackTraceElement stack;
        if (stacks != null && stacks.length > 3) {
            stack = stacks[3];
            Log.d(tag, message + describeCaller(stack));
        }
    }

    public static void logVerboseArgs(String tag, Object... obj) {
        if (!enabled) {
            return;
        }
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        StackTraceElement stack;
        if (stacks != null && stacks.length > 3) {
            stack = stacks[3];
            Log.v(tag, joinArgs(obj) + describeCaller(stack));
        }
    }

    public static void logDebugArgs(String tag, Object... obj) {
        if (!enabled) {
            return;
        }
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        StackTraceElement stack;
        if (stacks != null && stacks.length > 3) {
            stack = stacks[3];
            Log.d(tag, joinArgs(obj) + describeCaller(stack));
        }
    }

}
