/*
 * Application delegate that runs startup in two stages. onBaseContextAttached initializes the base
 * application, then installs multidex and the hot-patch loader in every process except the ":init"
 * one. onCreate runs SDK and framework setup only in the main process, whose name equals the
 * package name. Crash reporting, logging, image loading, IM, speech, jobs and face login are set
 * up on the main thread, and the remaining steps run on a pool thread.
 */
package com.selrivo.youpu;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.iflytek.cloud.SpeechUtility;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.selrivo.youpu.cache2.DispatchRegistry;
import com.selrivo.youpu.cache2.ImIntegrationManager;
import com.selrivo.youpu.cache2.InjectionSetup;
import com.selrivo.youpu.cache2.MediaPickerLauncher;
import com.selrivo.youpu.cache2.MultiDexUtil;
import com.selrivo.youpu.cache2.RedPacketInitializer;
import com.selrivo.youpu.cache2.ThirdPartyConfigInitializer;
import com.selrivo.youpu.constant.PlatformConstants;
import com.selrivo.youpu.exception.CrashHandler2;
import com.selrivo.youpu.check.LifecycleHooks;
import com.selrivo.youpu.tinker.TinkerManager;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.log.EsnLogger;
import com.galnovex.chaoke.base.esn.manager.JobManagerWrapper;
import com.galnovex.chaoke.base.esn.task.UrlManager;
import com.galnovex.chaoke.base.esn.util.ActivityLifecycleUtils;
import com.galnovex.chaoke.base.esn.util.BuildCfg;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.ContextUtils;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.SystemUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.lorrivo.facelogin.FaceLoginManager;

import org.xutils.x;

/**
 * 主Application
 *
 */
public class YSApplicationLike extends DefaultApplicationLike {
    private final String TAG = YSApplicationLike.class.getSimpleName();

    /**
     * The arguments come from the hot-patch library's application shell and are passed through
     * unchanged.
     */
    public YSApplicationLike(Application application, int tinkerFlags,
                             boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                             long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag,
                applicationStartElapsedTime, applicationStartMillisTime,
                tinkerResultIntent);
    }


    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Runs first and in every process, including ":init", so ESNBaseApplication holds the
        // Application before any later step.
        ESNBaseApplication.init(getApplication());

        // 在 ":init" 进程中不安装 multiDex 和 tinker
        String packageName = base.getPackageName();
        String processName = SystemUtil.getCurProcessName(base);
        // For example, with package p, process "p:init" returns here, while p itself and any other
        // process name go on.
        if ((packageName + ":init").equals(processName)) {
            return;
        }
        // Multidex has to be installed before classes from secondary dex files load, so it comes
        // before the flag and the patch install.
        MultiDex.install(base);

        // 设置开启多dex标记
        MultiDexUtil.setMultiDexInstalled(true);
        // A failed patch install is printed and ignored, so startup continues without the patch.
        try {
            TinkerManager.getInstance().install(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Application applicaiton = getApplication();
        String curProcessName = SystemUtil.getCurProcessName(applicaiton);
        String packageName = applicaiton.getPackageName();

        // Only the main process runs the setup below; any other process, ":init" included, gets
        // only the base-context work.
        if (packageName.equals(curProcessName)) {
            //腾讯bugly
            CrashReport.initCrashReport(applicaiton, "YOUR_BUGLY_APP_ID", false);

            BuildCfg.init(false);
            ThirdPartyConfigInitializer.applyEnvironmentConfig();
            EsnLogger.init();
            //初始化
            CrashHandler2.getInstance().init(applicaiton);

            MLog.i(TAG, "onCreate, curProcessName=" + curProcessName);

            DispatchRegistry.registerDispatchListeners();
            //初始化图片加载
            ImageLoaderUtil.initImageLoader(applicaiton);
            ImIntegrationManager.getInstance().registerEsnProviders();
            ImIntegrationManager.getInstance().initIm();
            // The speech SDK takes its key as a parameter string of the form "appid=<value>".
            SpeechUtility.createUtility(applicaiton, "appid" + "=" + "YOUR_IFLYTEK_APP_ID");
            JobManagerWrapper.getInstance().configureJobManager(applicaiton);
            ActivityLifecycleUtils.init(getApplication());
            ContextUtils.init(applicaiton);
            FaceLoginManager.initSdk(applicaiton, PlatformConstants.faceAppId, PlatformConstants.faceLicenseName);


            // These steps run on a pool thread after onCreate may already have returned, so code
            // run at launch cannot assume they have finished.
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Util.setAppCreateTime();
                    MediaPickerLauncher.getInstance().openMediaPicker();
                    RedPacketInitializer.init();
                    x.Ext.init(getApplication());
                    UrlManager.init();
                    ImIntegrationManager.getInstance().registerBaseProvider2();
                    ImIntegrationManager.getInstance().registerPushReceiver();
                    InjectionSetup.initInjections();
                    LifecycleHooks.onAppCreate(getApplication());
                }
            });


        }
    }
}
