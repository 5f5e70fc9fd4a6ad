// Stand-in for React Native: a React instance without a JavaScript engine. It creates the packages' native modules, follows the host lifecycle, sends back presses to the default handler, and records device events sent to JavaScript.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
    private static final String TAG = "ReactInstanceManager";

    private final ReactApplicationContext context;
    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<String, NativeModule>();
    private final List<String> sentEvents = new ArrayList<String>();
    private final String jsBundleFile;
    private LifecycleState state;
    private DefaultHardwareBackBtnHandler backHandler;
    private ReactRootView rootView;

    private ReactInstanceManager(Builder b) {
        context = new ReactApplicationContext(b.application);
        jsBundleFile = b.jsBundleFile != null ? b.jsBundleFile : b.bundleAssetName;
        state = b.initialState;
        for (ReactPackage p : b.packages) {
            for (NativeModule m : p.createNativeModules(context)) {
                nativeModules.put(m.getName(), m);
            }
        }
        context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                    @Override
                    public void emit(String eventName, Object data) {
                        Log.d(TAG, "event to JavaScript: " + eventName);
                        sentEvents.add(eventName);
                    }
                });
    }

    public static Builder builder() {
        return new Builder();
    }

    void attachRootView(ReactRootView view) {
        rootView = view;
    }

    public ReactContext getCurrentReactContext() {
        return context;
    }

    public Map<String, NativeModule> getNativeModules() {
        return Collections.unmodifiableMap(nativeModules);
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
        backHandler = handler;
        context.setCurrentActivity(activity);
        state = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        state = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy() {
        state = LifecycleState.BEFORE_CREATE;
        context.setCurrentActivity(null);
        backHandler = null;
    }

    public void destroy() {
        onHostDestroy();
        rootView = null;
    }

    public void onBackPressed() {
        if (backHandler != null) backHandler.invokeDefaultOnBackPressed();
    }

    public void showDevOptionsDialog() {
        Log.d(TAG, "developer options are not available: bundle " + jsBundleFile);
    }

    public static class Builder {
        private Application application;
        private String bundleAssetName;
        private String jsMainModuleName;
        private String jsBundleFile;
        private boolean useDeveloperSupport;
        private LifecycleState initialState = LifecycleState.BEFORE_CREATE;
        private final List<ReactPackage> packages = new ArrayList<ReactPackage>();

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setBundleAssetName(String name) {
            bundleAssetName = name;
            return this;
        }

        public Builder setJSMainModuleName(String name) {
            jsMainModuleName = name;
            return this;
        }

        public Builder addPackage(ReactPackage p) {
            packages.add(p);
            return this;
        }

        public Builder setJSBundleFile(String file) {
            jsBundleFile = file;
            return this;
        }

        public Builder setUseDeveloperSupport(boolean use) {
            useDeveloperSupport = use;
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState s) {
            initialState = s;
            return this;
        }

        public ReactInstanceManager build() {
            if (application == null) throw new IllegalStateException("Application property has not been set");
            return new ReactInstanceManager(this);
        }
    }
}
