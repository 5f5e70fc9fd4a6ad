package com.galnovex.uap.um.download;

public interface DownloadProgressListener {
	void onDownloaded(String arg0);

	void onBeforeDownload(String arg0);

	void updateDownloading(int arg0, long arg1, long arg2, double arg3, double arg4);
}
