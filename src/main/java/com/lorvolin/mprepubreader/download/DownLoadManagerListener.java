/*
 * Callbacks for one download job's lifecycle: start, progress as bytes read out of the total,
 * completion, stop and error.
 */
package com.lorvolin.mprepubreader.download;

public interface DownLoadManagerListener {
    void start(DownInfo info);

    void complete(DownInfo info);

    void updateProgress(DownInfo downInfo, long readLength, long countLength);

    void stop(DownInfo info);

    void error(DownInfo info);
}
