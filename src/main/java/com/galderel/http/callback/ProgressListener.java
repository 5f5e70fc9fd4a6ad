/*
 * Receives byte counts as a transfer proceeds: bytes done so far and the total.
 */
package com.galderel.http.callback;

public interface ProgressListener {
    public void reportProgress(long downedLen, long totalLen);
}
