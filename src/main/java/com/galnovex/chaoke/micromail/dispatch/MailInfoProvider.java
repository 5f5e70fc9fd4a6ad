package com.galnovex.chaoke.micromail.dispatch;

/**
 * Registered through ServiceRegistry.setInfoProvider and read back with getInfoProvider.
 */
public interface MailInfoProvider
{
    // 获取列表ID
    public int getId();
    // 获取列表Type
    public int getType();
    // 获取名字
    public String getName();
    // 获取标题
    public String getTitle();
    // 获取摘要
    public String getSummary();
    // 获取文件路径
    public String getPath();
    // 获取数目
    public int getCount();
    // 获取附加信息
    public String getExtra();
    // 获取标签
    public String getLabel();
}
