package com.galnovex.ai.xiaoyoulibrary.plugin;

import android.content.Context;
import android.content.Intent;

/**
 * 插件宿主，用来提供插件调用时的宿主行为
 */
public interface PluginHost {
    /**
     * 执行插件调用
     *
     * @param ctx    Context
     * @param module 模块
     * @param input  输入对象
     * @param cb     回调对象
     */
    void execute(Context ctx, String module, Object input, PluginCallback cb);

    /**
     * 页面返回
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
