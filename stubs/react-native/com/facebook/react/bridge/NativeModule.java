// Stand-in for React Native: a native module reachable from JavaScript by name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
