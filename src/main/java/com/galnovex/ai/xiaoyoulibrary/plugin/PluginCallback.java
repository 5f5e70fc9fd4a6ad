package com.galnovex.ai.xiaoyoulibrary.plugin;

/**
 * The result of a plugin call that the host (PluginHost.execute) reports back.
 */
public interface PluginCallback {
    void onResult(Object msg);
}
