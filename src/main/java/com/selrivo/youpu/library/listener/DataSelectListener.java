/*
 * Single-method callback that receives a DownLoadData through selectChange.
 */
package com.selrivo.youpu.library.listener;

import com.galderel.http.download.DownLoadData;

public interface DataSelectListener {
    void selectChange(DownLoadData data);
}
