/*
 * Receives one book's progress from BookDownloadManager, registered by book id through
 * addCallback. It covers request start and failure, preparation, download events for a FileEntity,
 * and failure reported by book id.
 */
package download.ui;

import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;

public interface DownloadCallback {

    void onRequestStart(ReadHistoryEntity book);

    void onDownloadPrepared(ReadHistoryEntity br);

    void onDownloadStart(DownLoadFileTable.FileEntity task);

    void onDownloadResumed(DownLoadFileTable.FileEntity task);

    void onDownloadError(DownLoadFileTable.FileEntity task);

    void onDownloadPaused(DownLoadFileTable.FileEntity task);

    void onDownloadCancelled(DownLoadFileTable.FileEntity task);

    void onRequestFailed(ReadHistoryEntity book);

    void onDownloadComplete(DownLoadFileTable.FileEntity task);

    void onFailed(String bookId);

}
