/*
 * Replaces the default uncaught-exception handler and restarts the app after a crash. init saves
 * the previous handler and installs this one. On a crash the stack trace is printed, the handler
 * waits three seconds and stores the crash time in shared preferences. When the previous crash was
 * more than ten seconds earlier, an alarm relaunches InitActivity and the process is killed;
 * otherwise Tinker's fast-crash protection runs and the saved default handler takes over, or a
 * toast is shown when none was saved.
 */
package com.selrivo.youpu.exception;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selrivo.youpu.InitActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.tinker.TinkerManager;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.SystemUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并在必要时重启应用.
 */
public class CrashHandler2 implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler; // 系统默认的UncaughtException处理类

    private static CrashHandler2 instance = new CrashHandler2(); // CrashHandler实例

    /** 保证只有一个CrashHandler实例 */
    private CrashHandler2() {
    }

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler2 getInstance() {
        return instance;
    }

    /**
     *
     * @param ctx 上下文
     */
    public void init(Context ctx) {
        // Must run once before any crash; a second call would save this handler as the default.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler(); // 获取系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(this); // 设置该CrashHandler为程序的默认处理器
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        MLog.e("CrashHandler", "uncaughtException");
        // handleException returns false only for a null throwable, so nearly every crash takes the
        // restart branch.
        if (!handleException(ex) && defaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // The time is taken before the three-second wait, so the stored value is the moment of
            // the crash.
            long crashTime = System.currentTimeMillis();
            //crash, sleep a while.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e("CrashHandler", "uncaughtException, error : ", e);
            }

            long lastCrashTime = SharedPreferencesUtil.getLong(YouPuApplication.getContext(), "last_crash_time", 0L);
            MLog.w("CrashHandler", String.format("uncaughtException, lastCrashTime=%s, crashTime=%s, delay=%s",
                    lastCrashTime, crashTime, (crashTime - lastCrashTime)));
            SharedPreferencesUtil.saveLong(YouPuApplication.getContext(), "last_crash_time", crashTime);
            // The first crash reads the default 0 and always restarts; a second crash 8000 ms
            // after it skips the restart.
            if (crashTime - lastCrashTime > 10000) {
                Intent intent = new Intent(YouPuApplication.getContext().getApplicationContext(), InitActivity.class);
                PendingIntent restartIntent = PendingIntent.getActivity(YouPuApplication.getContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                AlarmManager mgr = (AlarmManager) YouPuApplication.getContext().getSystemService(Context.ALARM_SERVICE);
                // An RTC alarm fires about half a second later and relaunches InitActivity after
                // the process is gone.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartIntent); // 0.5秒后重启应用
                MLog.e("CrashHandler", "begin killProcess");
                SystemUtil.killProcess();
            } else {
                TinkerManager.getInstance().protectFromFastCrash();
                if (defaultHandler != null) {
                    // 短时间内再次崩溃，交给系统默认的异常处理器来处理
                    defaultHandler.uncaughtException(thread, ex);
                } else {
                    ToastUtil.showShortToast(YouPuApplication.getContext().getApplicationContext(), R.string.app_crash);
                }
            }
        }
    }

    /**
     * 自定义错误处理,打印异常堆栈.
     *
     * @param ex 异常信息
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        ex.printStackTrace();
        return true;
    }

}
