/*
 * Receives progress as bytes read out of the total, and a completion signal.
 */
package com.lorvolin.mprepubreader.download;

public interface DownloadProgressListener {
    void updateProgress(long readLength, long countLength);
    void complete();
}
