/*
 * Application class whose startup is handed to Tinker, which loads the delegate and loader classes
 * named in the constructor. It also serves as a ReactApplication by exposing a ReactNativeHost,
 * configured like RnActivity's manager but with CodePush's default bundle file.
 */
package com.selrivo.youpu.rn;

import android.content.pm.ApplicationInfo;

import cn.qiuxiang.react.amap3d.AMap3DPackage;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.tencent.tinker.loader.app.TinkerApplication;
import com.selrivo.youpu.YouPuReactPackage;
import com.selrivo.youpu.rn.codepush.CodePushReactPackage;

import java.util.Arrays;
import java.util.List;

public class RnTinkerApplication extends TinkerApplication implements ReactApplication {

    public RnTinkerApplication() {
        // The delegate and loader are named by strings, so renaming those classes needs a matching
        // change here.
        super(7, "com.selrivo.youpu.YSApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }

    /**
     * Built once per application instance and returned by getReactNativeHost on every call.
     */
    private final ReactNativeHost host = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return (getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Same package list as RnActivity, so both hosts expose the same native modules.
            return Arrays.asList(new ReactPackage[]{
                    new MainReactPackage(),
                    new YouPuReactPackage(),
                    new AMap3DPackage(),
                    new CodePushReactPackage("YOUR_CODEPUSH_DEPLOYMENT_KEY", RnTinkerApplication.this)
            });
        }

        @Override
        protected String getJSBundleFile() {
            // Unlike RnActivity, no bundle name is passed; the default bundle file is used.
            return CodePushReactPackage.getDefaultJSBundleFile();
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return host;
    }
}
