/*
 * Callback for plugin calls that hands back a single untyped result object.
 */
package com.galnovex.ai.xiaoyoulibrary.plugin;

/**
 * 插件调用的结果回调
 */
public interface Callback2 extends PluginCallback {
    void onResult(Object msg);
}
