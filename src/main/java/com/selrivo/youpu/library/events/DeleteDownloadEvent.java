/*
 * Holds one DownLoadData reference, set at construction and readable or replaceable through its
 * getter and setter.
 */
package com.selrivo.youpu.library.events;

import com.galderel.http.download.DownLoadData;

/**
 * 删除本地下载的文件
 */
public class DeleteDownloadEvent {
	DownLoadData downLoadData;

	public DeleteDownloadEvent(DownLoadData downLoadData) {
		this.downLoadData = downLoadData;
	}

	public DownLoadData getDownLoadData() {
		return downLoadData;
	}

	public void setDownLoadData(DownLoadData downLoadData) {
		this.downLoadData = downLoadData;
	}
}
