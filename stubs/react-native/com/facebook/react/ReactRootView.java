// Stand-in for React Native: the view a React application renders into; no JavaScript engine runs here, so it stays empty.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private ReactInstanceManager manager;
    private String moduleName;
    private Bundle initialProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        this.manager = manager;
        this.moduleName = moduleName;
        this.initialProperties = initialProperties;
        manager.attachRootView(this);
    }
}
