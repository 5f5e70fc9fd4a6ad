package com.selrivo.youpu.rn.codepush;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Serves the JS bundle of a React page: an update installed for the deployment key under
 * files/CodePush/ wins over the bundle shipped in the assets. Installing updates is not part of
 * this app.
 */
public class CodePushReactPackage implements ReactPackage {
    static final String DEFAULT_JS_BUNDLE_NAME = "index.android.bundle";
    private static final String ASSETS_BUNDLE_PREFIX = "assets://";

    private static Context sContext;
    private final String deploymentKey;

    public CodePushReactPackage(String deploymentKey, Context context) {
        this.deploymentKey = deploymentKey;
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public String getDeploymentKey() {
        return deploymentKey;
    }

    public static String getDefaultJSBundleFile() {
        return getJSBundleFile(DEFAULT_JS_BUNDLE_NAME);
    }

    public static String getJSBundleFile(String assetsBundleFileName) {
        if (sContext != null) {
            File update = new File(new File(sContext.getFilesDir(), "CodePush"), assetsBundleFileName);
            if (update.isFile()) {
                return update.getAbsolutePath();
            }
        }
        return ASSETS_BUNDLE_PREFIX + assetsBundleFileName;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
