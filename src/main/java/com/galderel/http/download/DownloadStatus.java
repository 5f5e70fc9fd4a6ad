/*
 * Error codes DownloadRunnable passes to onDownloadFailed; ERROR_HTTP also covers pause and
 * cancel.
 */
package com.galderel.http.download;

public class DownloadStatus {
    public static int ERROR_EXCEPTION = 0x0;
    public static int ERROR_HTTP = 0x1;
}
