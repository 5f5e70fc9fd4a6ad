/*
 * Read-only view of a downloadable file: fid, extension, size, download URL and name.
 */
package com.galderel.http.download;

public interface DownloadItem {
    String getFid();

    String getExt();
    long getSize();
    String getDownUrl();
    String getName();
}
