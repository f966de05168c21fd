package app.download;

import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable.FileEntity;

/**
 * Callbacks for one download's lifecycle, each given the entity being downloaded.
 */
public interface DownloadListener {
    void onStart(FileEntity fileEntity);

    void onPause(FileEntity fileEntity);

    void onProgress(FileEntity fileEntity);

    void onComplete(FileEntity fileEntity);

    void onFailure(FileEntity fileEntity);
}
