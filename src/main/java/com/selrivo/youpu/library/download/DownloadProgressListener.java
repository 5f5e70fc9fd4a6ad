/*
 * Callback receiving a download size as a single long value.
 */
package com.selrivo.youpu.library.download;

public interface DownloadProgressListener {
	
	public void onDownloadSize(long size);
	
}
