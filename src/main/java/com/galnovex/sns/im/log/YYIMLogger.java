/*
 * Static logging facade that drops messages below a minimum level and sends the rest to a console
 * logger, a file logger, a separate traffic log file and any registered extra loggers. Every v, d,
 * i, w and e overload ends in printLogger, which fills in a caller-derived tag when none is given,
 * builds the text from the message and optional throwable, then calls doPrintLogger for each
 * enabled output. The switches and level are static fields read on every call and changed through
 * config or the individual setters.
 */
package com.galnovex.sns.im.log;

import android.text.TextUtils;
import android.util.Log;

import com.galnovex.sns.im.analytics.YYIMTrafficManage;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.util.common.YMStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志类
 */
public class YYIMLogger {
    /**
     * Defaults to ERROR, so verbose through warn output is dropped until setLevel lowers it.
     */
    private static int LOG_LEVEL = Log.ERROR;

    private static boolean CONSOLE_LOG_ENABLE = true;
    private static boolean FILE_LOG_ENABLE = true;
    private static boolean NET_LOG_ENABLE = false;

    /**
     * Output order follows registration order; addExtendLogger skips a logger already in the list.
     */
    private static List<ILogger> extendLogger = new ArrayList<ILogger>();

    private static final ILogger defaultLogger = new DefaultLogger();
    private static final ILogger fileLogger = new FileLogger();
    /**
     * Traffic entries go to "yyimnet.log", rotated as "yyimnet1.log" and so on.
     */
    private static final ILogger netLogger = new FileLogger("yyimnet.log");

    /**
     * 配置日志属性
     * @param level 日志级别 @see android.util.Log
     * @param console 是否输出控制台日志（logcat）
     * @param file 是否输出文件日志
     * @param net 是否输出网络流量日志
     */
    public static void config(int level, boolean console, boolean file, boolean net){
        setLevel(level);
        setConsoleLogEnable(console);
        setFileLogEnable(file);
        setNetLogEnable(net);
    }

    /**
     * 设置日志级别，日志值大于等于此级别时打印，默认是 Log.ERROR
     * @param level
     */
    public static void setLevel(int level){
        // Only values from Log.VERBOSE (2) to Log.ASSERT (7) are accepted.
        if(level < Log.VERBOSE || level > Log.ASSERT) {
            throw new IllegalArgumentException("tag level should between Log.VERBOSE and Log.ASSERT");
        }
        LOG_LEVEL = level;
    }

    /**
     * 设置控制台日志开关
     * @param isEnable
     */
    public static void setConsoleLogEnable(boolean isEnable) {
        CONSOLE_LOG_ENABLE = isEnable;
    }

    /**
     * 设置文件日志开关
     * @param isEnable
     */
    public static void setFileLogEnable(boolean isEnable) {
        FILE_LOG_ENABLE = isEnable;
    }

    /**
     * 设置网络日志开关
     * @param isEnable
     */
    public static void setNetLogEnable(boolean isEnable) {
        NET_LOG_ENABLE = isEnable;
        // The switch is also stored in preferences under "IS_TRAFFIC_ON".
        YYIMPreferenceConfig.getInstance().setBoolean("IS_TRAFFIC_ON", isEnable);
    }

    /**
     * 添加扩展日志输出
     * @param logger
     */
    public static void addExtendLogger(ILogger logger) {
        if(!extendLogger.contains(logger)){
            extendLogger.add(logger);
        }
    }

    /**
     * 移除扩展日志输出
     * @param logger
     */
    public static void removeLogger(ILogger logger) {
        extendLogger.remove(logger);
    }

    public static void v(String tag, Object msg) {
        printLogger(Log.VERBOSE, tag, msg);
    }

    public static void v(Object msg){
        printLogger(Log.VERBOSE, null, msg);
    }

    public static void v(String tag, Object msg, Throwable tr){
        printLogger(Log.VERBOSE, tag, msg, tr);
    }


    public static void d(String tag, Object msg) {
        printLogger(Log.DEBUG, tag, msg);
    }

    public static void d(Object msg){
        printLogger(Log.DEBUG, null, msg);
    }

    public static void d(String tag, Object msg, Throwable tr){
        printLogger(Log.DEBUG, tag, msg, tr);
    }

    public static void i(String tag, Object msg) {
        printLogger(Log.INFO, tag, msg);
    }

    public static void i(Object msg){
        printLogger(Log.INFO, null, msg);
    }

    public static void i(String tag, Object msg, Throwable tr){
        printLogger(Log.INFO, tag, msg, tr);
    }

    public static void w(String tag, Object msg) {
        printLogger(Log.WARN, tag, msg);
    }

    public static void w(Object msg){
        printLogger(Log.WARN, null, msg);
    }

    public static void w(String tag, Object msg, Throwable tr){
        printLogger(Log.WARN, tag, msg, tr);
    }

    public static void e(String tag, Object msg) {
        printLogger(Log.ERROR, tag, msg);
    }

    public static void e(Object msg){
        printLogger(Log.ERROR, null, msg);
    }

    public static void e(String tag, Object msg, Throwable tr){
        printLogger(Log.ERROR, tag, msg, tr);
    }

    private static void printLogger(int priority, String tag, Object msg){
        printLogger(priority, tag, msg, null);
    }

    private static void printLogger(int priority, String tag, Object msg, Throwable tr){
        // Priorities of zero or below always pass; with the level at WARN (5), DEBUG (3) is
        // dropped and ERROR (6) is printed.
        if(priority <= 0 || priority >= LOG_LEVEL){
            if(TextUtils.isEmpty(tag)){
                tag = generateTag();
            }
            String message = "";
            if(msg!=null) {
                // Message and throwable text each end with CRLF; with both null the message is
                // empty.
                message = YMStringUtils.toString(msg) + "\r\n";
            }
            if(tr != null) {
                message = message + YMStringUtils.toString(tr) + "\r\n";
            }

            if(CONSOLE_LOG_ENABLE) {
                doPrintLogger(defaultLogger, priority, tag, message);
            }

            if(FILE_LOG_ENABLE) {
                doPrintLogger(fileLogger, priority, tag, message);
            }

            if(NET_LOG_ENABLE) {
                // Only entries whose tag equals the YYIMTrafficManage class name reach the traffic
                // file, so a generated tag, which carries method and line, never matches.
                if(YYIMTrafficManage.class.getName().equals(tag)){
                    doPrintLogger(netLogger, priority, tag, message);
                }
            }

            if(extendLogger.size() > 0) {
                for(ILogger logger : extendLogger) {
                    // Extra loggers get the raw message text, without the throwable or the CRLF.
                    doPrintLogger(logger, priority, tag, YMStringUtils.toString(msg));
                }
            }
        }
    }


    private static void doPrintLogger(ILogger see, int priority, String tag, String message){
        switch (priority){
            case Log.VERBOSE:
                see.v(tag, message);
                break;
            case Log.DEBUG:
                see.d(tag, message);
                break;
            case Log.INFO:
                see.i(tag, message);
                break;
            case Log.WARN:
                see.w(tag, message);
                break;
            case Log.ERROR:
                see.e(tag, message);
                break;
            // Priorities outside VERBOSE to ERROR are sent as debug.
            default:
                see.d(tag, message);
        }
    }

    private static String generateTag() {
        // Names the first frame outside this class above the logging calls. The result looks like
        // "pkg.Class.method(L:42)".
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int index = 0;
        // The first loop skips the frames below this class, such as getStackTrace itself; the
        // second skips this class's own frames. Each stops at the last element if no match is
        // found.
        while (index < stack.length - 1 && !YYIMLogger.class.getName().equals(stack[index].getClassName())) {
            index++;
        }
        while (index < stack.length - 1 && YYIMLogger.class.getName().equals(stack[index].getClassName())) {
            index++;
        }
        StackTraceElement caller = stack[index];
        String tag = String.format("%s.%s(L:%d)", caller.getClassName(), caller.getMethodName(), caller.getLineNumber());
        return tag;
    }
}
