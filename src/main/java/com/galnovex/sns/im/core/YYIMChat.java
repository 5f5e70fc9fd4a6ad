/*
 * Process-wide entry point of the IM SDK: init records the application context and marks the SDK
 * as initialised, and the other methods hand out shared settings and caches. The file and memory
 * caches are built lazily from that context on first request, so init should run before
 * getFileCache or getMemCache; setFileCache and setMemCache replace them. Auto-login combines a
 * static flag with login history and a stored user id.
 */
package com.galnovex.sns.im.core;

import android.content.Context;
import android.text.TextUtils;

import com.galnovex.sns.im.cache.BaseFileCache;
import com.galnovex.sns.im.exception.YYIMIllegalAppStateException;
import com.galnovex.sns.im.log.YYIMLogger;

/**
 * IM统一启动接口。<br/>
 * 调用此接口中的相关方法进行SDK的配置及初始化等操作。<br/>
 */
public class YYIMChat {
    private static final String TAG = "YYIMChat";

    /**
     * IM自动登录
     */
    private static boolean isAutoLogin = true;

    private static YYIMChat instance = new YYIMChat();
    /**
     * 应用上下文
     */
    private Context appContext;
    private boolean sdkInited = false;
    /**
     * 文件缓存组件
     */
    protected BaseFileCache fileCache;
    /**
     * 内存缓存组件
     */
    protected BaseFileCache memCache;

    private YYIMChat() {

    }

    public static synchronized YYIMChat getInstance() {
        return instance;
    }

    /**
     * 获取SDK的版本信息
     *
     * @return SDK版本信息
     */
    public static String getSdkversion() {
        return "android-v2.8";
    }

    /**
     * 设置是否允许自动登录
     *
     * @param isAutoLogin false:阻止自动登录
     */
    public static void setAutoLogin(boolean isAutoLogin) {
        YYIMChat.isAutoLogin = isAutoLogin;
    }

    /**
     * SDK初始化.<br/>
     * 完成SDK运行前的基础配置
     *
     * @param context 应用程序上下文
     */
    public void init(Context context) {
        if (context == null) {
            throw new YYIMIllegalAppStateException("the context must not be null");
        } else {
            // The application context is stored, not the one passed in, and it is stored on every
            // call, so a repeated init still replaces appContext even though it then returns
            // early.
            appContext = context.getApplicationContext();
        }
        if (isSdkInited()) {
            YYIMLogger.d(TAG, "galnovex im already inited");
            return;
        }
        YYIMLogger.d(TAG, "galnovex im init in process:" + android.os.Process.myPid());
        // Set only after appContext is stored, so isSdkInited never reports true before the
        // context is available.
        sdkInited = true;
    }

    /**
     * 是否允许自动登录
     *
     * @return true:允许自动登录SDK
     */
    public static boolean isAllowAutoLogin() {
        // All three must hold: the flag, a past successful login, and a non-empty session user id;
        // setAutoLogin(false) alone is enough to block auto-login.
        return isAutoLogin && JUMPManager.getInstance().ifEverLoginSuccess()
                && !TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId());
    }

    /**
     * 获取sdk是否初始化
     *
     * @return true:已初始化
     */
    public boolean isSdkInited() {
        return sdkInited;
    }

    /**
     * 获取本APP进程的上下文信息
     *
     * @return 上下文
     */
    public Context getAppContext() {
        return appContext;
    }

    /**
     * 设置日志配置属性
     *
     * @param logLevel          日志级别
     * @param fileDebugEnable   是否将日志记录到文件
     * @param appDebuggableFlag APP的AndroidManifest.xml中application标签中android:debuggable属性
     */
    public void configLogger(int logLevel, boolean fileDebugEnable, boolean appDebuggableFlag,
                             boolean logRecord) {
        YYIMLogger.config(logLevel, fileDebugEnable, appDebuggableFlag, logRecord);
    }

    /**
     * 获取文件类型缓存组件
     *
     * @return 文件缓存
     */
    public BaseFileCache getFileCache() {
        if (fileCache == null) {
            // Created on the first call and reused afterwards; a cache supplied through
            // setFileCache beforehand is kept as it is.
            BaseFileCache.CacheParams cacheParams = new BaseFileCache.CacheParams(appContext,
                    "DiskCache");
            setFileCache(new BaseFileCache(cacheParams));
        }
        return fileCache;
    }

    /**
     * 获取内存类型缓存组件
     *
     * @return 内存缓存
     */
    public BaseFileCache getMemCache() {
        if (memCache == null) {
            BaseFileCache.CacheParams cacheParams = new BaseFileCache.CacheParams(appContext,
                    "DiskCache");
            // Same parameters as the file cache, but with disk caching switched off, which is what
            // keeps this cache in memory.
            cacheParams.diskCacheEnabled = false;
            setMemCache(new BaseFileCache(cacheParams));
        }
        return memCache;
    }

    /**
     * 添加SDK中使用到的文件缓存类
     *
     * @param fileCache 文件缓存类
     */
    public void setFileCache(BaseFileCache fileCache) {
        this.fileCache = fileCache;
    }

    /**
     * 添加SDK中使用到的内存缓存类
     *
     * @param memCache 内存缓存类
     */
    public void setMemCache(BaseFileCache memCache) {
        this.memCache = memCache;
    }
}
