package com.selrivo.youpu.library.events;

import com.galderel.http.download.DownLoadData;

/**
 * Progress (0-100) of a file being downloaded from the library.
 */
public class PublishDownProgressEvent {
	private int progress;
	private DownLoadData downLoadData;

	public PublishDownProgressEvent(int progress, DownLoadData downLoadData) {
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
