package com.galnovex.chaoke.micromail.dispatch;

import android.content.Context;
import android.content.Intent;

import com.galnovex.chaoke.base.esn.vo.MemailFile;

import java.util.List;

/**
 * Registered through ServiceRegistry.setIntentProvider and looked up by its class name.
 */
public interface MailIntentProvider
{
    // 创建Intent
    public Intent createIntent(Context context, List<MemailFile> selectedFiles);

    // 获取目标页面
    public Class getTargetClass();
}
