// Stand-in for React Native: makes the native views that JavaScript places by name.
package com.facebook.react.uimanager;

public abstract class ViewManager {
    public abstract String getName();
}
