package com.galnovex.emm.data;

import org.xutils.common.Callback;

import java.io.File;

/**
 * Every step of a file download: waiting, started, progress (total, current, downloading),
 * the saved file, an error, a cancel, and the end.
 */
public interface YYDownloadWholeCallback extends YYUDACallback {
	void onWaiting();

	void onStarted();

	void onLoading(long total, long current, boolean isDownloading);

	void onSuccess(File result);

	void onCancelled(Callback.CancelledException e);

	void onFinished();
}
