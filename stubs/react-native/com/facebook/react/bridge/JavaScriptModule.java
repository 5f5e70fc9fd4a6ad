// Stand-in for React Native: a JavaScript-side module that native code calls.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
