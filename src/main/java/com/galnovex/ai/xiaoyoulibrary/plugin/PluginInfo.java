package com.galnovex.ai.xiaoyoulibrary.plugin;

/**
 * 插件申明接口
 */
public interface PluginInfo {
    /**
     * 返回插件的名称
     */
    String getName();

    /**
     * 返回插件的描述
     */
    String getDescription();
}
