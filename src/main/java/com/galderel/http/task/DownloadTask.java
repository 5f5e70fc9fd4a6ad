/*
 * Target that DownloadRunnable feeds percent progress to, identified by id and skipped once
 * collected.
 */
package com.galderel.http.task;

public interface DownloadTask {
    boolean setProgress(int progress);
    int getId();
    boolean isCollected();

}
