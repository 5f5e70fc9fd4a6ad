/*
 * Supplies the camera screen's class and builds the album Intent for the given files; an
 * implementation is stored and retrieved through ServiceRegistry.
 */
package com.galnovex.chaoke.micromail.dispatch;

import android.content.Context;
import android.content.Intent;

import com.galnovex.chaoke.base.esn.vo.MemailFile;

import java.util.List;

public interface MailIntentProvider
{
    // 获取拍摄页面
    public Class getCameraActivityClass();

    // 创建相册Intent
    public Intent getAlbumIntent(Context context, List<MemailFile> memailFiles);
}
