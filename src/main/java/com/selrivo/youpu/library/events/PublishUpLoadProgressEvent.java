package com.selrivo.youpu.library.events;

import com.galderel.http.download.DownLoadData;

/**
 * Progress (0-100) of a file being uploaded to the library.
 */
public class PublishUpLoadProgressEvent {
	private int progress;
	private DownLoadData downLoadData;

	public PublishUpLoadProgressEvent(int progress, DownLoadData downLoadData) {
		this.progress = progress;
		this.downLoadData = downLoadData;
	}

	public int getProgress() {
		return progress;
	}

	public DownLoadData getDownLoadData() {
		return downLoadData;
	}
}
