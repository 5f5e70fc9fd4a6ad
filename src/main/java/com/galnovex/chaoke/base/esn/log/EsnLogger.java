package com.galnovex.chaoke.base.esn.log;

import android.text.TextUtils;
import android.util.Log;

import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.sns.im.util.common.YMStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Static front for all app logging. Each call is checked once against LOG_LEVEL and then sent to
 * every sink whose switch is on: console, file, net and any extension loggers. Sinks and switches
 * are static, so a change made anywhere applies to every caller.
 */
public class EsnLogger {
    /**
     * Until init or config runs, only ERROR messages pass the level check.
     */
    private static int LOG_LEVEL = Log.ERROR;
    private static boolean CONSOLE_LOG_ENABLE = true;
    private static boolean FILE_LOG_ENABLE = true;
    private static boolean NET_LOG_ENABLE = false;
    private static List<ILogger> extendLogger = new ArrayList<ILogger>();

    private static final ILogger defaultLogger = new DefaultLogger();
    private static final ILogger fileLogger = new FileLogger();
    /**
     * The net logger is a second file logger writing esnnet.log in the same log directory, rotated
     * the same way.
     */
    private static final ILogger netLogger = new FileLogger("esnnet.log");
    /**
     * 初始化日志
     */
    public static void init() {
        if (ESNUrlConstants.DEBUG) {
            // Debug builds pass every level and turn on console, file and net output.
            config(Log.VERBOSE, true, true, true);
        } else {
            // Release builds set ASSERT, which is above ERROR, so nothing from v/d/i/w/e passes;
            // the sinks are switched off as well.
            config(Log.ASSERT, false, false, false);
        }
    }

    /**
     * 日志等级设定配置设定
     *
     * @param level 日志级别（ 大于等于Log.VERBOSE，小于等于Log.ASSERT）
     * @param consoleEnable 是否开启控制台日志
     * @param fileEnable 是否开启文件日志
     * @param netEnable 是否开启网络日志
     */
    public static void config(final int level, final boolean consoleEnable, final boolean fileEnable, final boolean netEnable) {
        // setLevel runs first, so an out-of-range level throws before any switch is changed.
        setLevel(level);
        setConsoleLogEnable(consoleEnable);
        setFileLogEnable(fileEnable);
        setNetLogEnable(netEnable);
    }

    /**
     * 日志等级设定
     *
     * @param level 日志级别（ 大于等于Log.VERBOSE，小于等于Log.ASSERT）
     */
    public static void setLevel(final int level) {
        // Accepts Log.VERBOSE (2) through Log.ASSERT (7) inclusive; anything else throws and the
        // previous level is kept.
        if (!(Log.VERBOSE <= level && level <= Log.ASSERT)) {
            throw new IllegalArgumentException("tag level should between Log.VERBOSE and Log.ASSERT");
        }
        LOG_LEVEL = level;
    }

    /**
     * 是否开启控制台日志
     *
     * @param enable
     */
    public static void setConsoleLogEnable(boolean enable) {
        CONSOLE_LOG_ENABLE = enable;
    }

    /**
     * 是否开启文件日志
     *
     * @param enable
     */
    public static void setFileLogEnable(final boolean enable) {
        FILE_LOG_ENABLE = enable;
    }

    /**
     * 是否开启网络日志
     *
     * @param enable
     */
    public static void setNetLogEnable(final boolean enable) {
        NET_LOG_ENABLE = enable;
    }

    /**
     * 添加扩展日志打印
     *
     * @param logger
     */
    public static void addExtendLogger(final ILogger logger) {
        // contains compares with equals, so adding the same logger twice still delivers each
        // message to it once.
        if (!extendLogger.contains(logger)) {
            extendLogger.add(logger);
        }
    }

    /**
     * 移除扩展日志打印
     *
     * @param logger
     */
    public static void removeLogger(final ILogger logger) {
        // Removing a logger that was never added does nothing.
        extendLogger.remove(logger);
    }

    /**
     * 消息日志
     *
     * @param tag
     * @param msg
     */
    public static void v(final String tag, final Object msg) {
        printLogger(Log.VERBOSE, tag, msg);
    }

    /**
     * 消息日志
     *
     * @param msg
     */
    public static void v(final Object msg) {
        printLogger(Log.VERBOSE, null, msg);
    }

    /**
     * 消息日志
     *
     * @param tag
     * @param msg
     * @param throwable
     */
    public static void v(final String tag, final Object msg, final Throwable throwable) {
        printLogger(Log.VERBOSE, tag, msg, throwable);
    }

    /**
     * 调试日志
     *
     * @param tag
     * @param msg
     */
    public static void d(final String tag, final Object msg) {
        printLogger(Log.DEBUG, tag, msg);
    }

    /**
     * 调试日志
     *
     * @param msg
     */
    public static void d(final Object msg) {
        printLogger(Log.DEBUG, null, msg);
    }

    /**
     * 调试日志
     *
     * @param tag
     * @param msg
     * @param throwable
     */
    public static void d(final String tag, final Object msg, final Throwable throwable) {
        printLogger(Log.DEBUG, tag, msg, throwable);
    }

    /**
     * 信息日志
     *
     * @param tag
     * @param msg
     */
    public static void i(final String tag, final Object msg) {
        printLogger(Log.INFO, tag, msg);
    }

    /**
     * 信息日志
     *
     * @param msg
     */
    public static void i(final Object msg) {
        printLogger(Log.INFO, null, msg);
    }

    /**
     * 信息日志
     *
     * @param tag
     * @param msg
     * @param throwable
     */
    public static void i(final String tag, final Object msg, final Throwable throwable) {
        printLogger(Log.INFO, tag, msg, throwable);
    }

    /**
     * 警告日志
     *
     * @param tag
     * @param msg
     */
    public static void w(final String tag, final Object msg) {
        printLogger(Log.WARN, tag, msg);
    }

    /**
     * 警告日志
     *
     * @param msg
     */
    public static void w(final Object msg) {
        printLogger(Log.WARN, null, msg);
    }

    /**
     * 警告日志
     *
     * @param tag
     * @param msg
     * @param throwable
     */
    public static void w(final String tag, final Object msg, final Throwable throwable) {
        printLogger(Log.WARN, tag, msg, throwable);
    }

    /**
     * 错误日志
     *
     * @param tag
     * @param msg
     */
    public static void e(final String tag, final Object msg) {
        printLogger(Log.ERROR, tag, msg);
    }

    /**
     * 错误日志
     *
     * @param msg
     */
    public static void e(final Object msg) {
        printLogger(Log.ERROR, null, msg);
    }

    /**
     * 错误日志
     *
     * @param tag
     * @param msg
     * @param throwable
     */
    public static void e(final String tag, final Object msg, final Throwable throwable) {
        printLogger(Log.ERROR, tag, msg, throwable);
    }

    /**
     * 打印日志
     *
     * @param level
     * @param tag
     * @param msg
     */
    private static void printLogger(final int level, String tag, final Object msg) {
        printLogger(level, tag, msg, null);
    }

    /**
     * 打印日志
     *
     * @param level
     * @param tag
     * @param msg
     */
    private static void printLogger(final int level, String tag, final Object msg, final Throwable throwable) {
        // 大于等于日志等级才打印
        if (level <= 0 || level >= LOG_LEVEL) {
            // Levels at or below 0 also reach here. A null or empty tag is replaced with the
            // caller's class, method and line, read from the stack.
            if (TextUtils.isEmpty(tag)) {
                tag = generateTag();
            }
            // If both msg and throwable are null, the sinks are still called, with an empty
            // message.
            String message = "";
            if (msg != null) {
                message = YMStringUtils.toString(msg) + "\r\n";
            }
            if (throwable != null) {
                // The throwable text follows the message, and each part ends in \r\n.
                message += YMStringUtils.toString(throwable) + "\r\n";
            }
            if (CONSOLE_LOG_ENABLE) {
                doPrintLogger(defaultLogger, level, tag, message);
            }
            if (FILE_LOG_ENABLE) {
                doPrintLogger(fileLogger, level, tag, message);
            }
            if (NET_LOG_ENABLE) {
                doPrintLogger(netLogger, level, tag, message);
            }
            // Extension loggers get only msg as text, with no trailing \r\n and without the
            // throwable.
            if (extendLogger.size() > 0) {
                for (final ILogger logger : extendLogger) {
                    doPrintLogger(logger, level, tag, YMStringUtils.toString(msg));
                }
            }
        }
    }

    /**
     * 调用日志打印
     *
     * @param logger
     * @param level
     * @param tag
     * @param msg
     */
    private static void doPrintLogger(final ILogger logger, final int level, final String tag, final String msg) {
        // Levels outside VERBOSE..ERROR, ASSERT included, are written as debug.
        switch (level) {
            case Log.VERBOSE:
                logger.v(tag, msg);
                break;
            case Log.INFO:
                logger.i(tag, msg);
                break;
            case Log.DEBUG:
                logger.d(tag, msg);
                break;
            case Log.WARN:
                logger.w(tag, msg);
                break;
            case Log.ERROR:
                logger.e(tag, msg);
                break;
            default:
                logger.d(tag, msg);
                break;
        }
    }

    /**
     * 这个tag由调用者所在类名、所在方法名以及调用的行数共同决定
     *
     * @return
     */
    private static String generateTag() {
        // The caller is the first frame outside this class after the logger frames, so the tag
        // names it whichever printLogger overloads lie in between.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StackTraceElement caller = stack[stack.length - 1];
        boolean inLogger = false;
        for (final StackTraceElement element : stack) {
            if (EsnLogger.class.getName().equals(element.getClassName())) {
                inLogger = true;
            } else if (inLogger) {
                caller = element;
                break;
            }
        }
        String tag = "%s.%s(L:%d)";
        String callerClazzName = caller.getClassName();
        String methodName = caller.getMethodName();
        tag = String.format(tag, callerClazzName, methodName, caller.getLineNumber());
        return tag;
    }
}
