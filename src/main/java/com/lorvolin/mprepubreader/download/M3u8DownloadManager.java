/*
 * Downloads an HLS video one file at a time. startDownM3u8 records the task and fetches the
 * playlist. PlaylistCallback then turns the playlist into entityList, one entry per segment
 * followed by the key file, and calls downloadM3u8 for position 0. Each downloadM3u8 sends a
 * ranged request whose body is appended by writeCaches. When the subscriber completes, complete
 * advances filePosition and starts the next entry. At the last entry it rewrites the local
 * playlist and marks the task "2". curM3u8DownInfo, subscriber, entityList and tempTotalSize are
 * shared by all of these steps, and isStop keeps further entries from starting after a stop.
 */
package com.lorvolin.mprepubreader.download;

import app.settings.AppEnvironment;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import android.net.Uri;
import android.support.mdroid.cache.CacheDirectoryUtils;

import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;

import app.database.DatabaseManager;
import app.database.DownloadStatusDao;

import app.download2.DownloadManager;

import tracking.EventTracker;
import hls.HlsPathHelper;

import http.RetrofitClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class M3u8DownloadManager implements DownLoadManagerListener {
    private static HLSService service;
    private static Retrofit retrofit;
    private final int DOWNING_COUNT = 1;
    public final int CONNECT_TIMEOUT = 6;
    public final int READ_TIMEOUT = 10;
    /**
     * The single active task; complete ignores callbacks carrying any other DownInfo instance.
     */
    public DownInfo curM3u8DownInfo;
    public ProgressDownSubscriber subscriber;
    /**
     * filePosition the task had before PlaylistCallback reset it to 0; needDownFile keeps
     * non-empty files below this index instead of fetching them again.
     */
    public int lastFilePostion = 0;
    public List<DownLoadFileEntity> entityList;
    DownloadStatusDao downLoadFileTable = DatabaseManager.getInstance().getSettingsDao();
    public boolean isM3u8Head;
    public DownLoadManagerListener listener;
    /**
     * Bytes credited to entries already finished, added to each progress report; reset to 0 when a
     * task completes or is replaced.
     */
    private long tempTotalSize;
    /**
     * Set by stopDown and stopDownById and cleared by startDownM3u8; while it is set, downloadM3u8
     * returns without requesting anything.
     */
    private boolean isStop = false; //判断是否真正的停止

    static {
        // Shared client used only for the playlist request; segment requests build their own
        // client in downloadM3u8.
        retrofit = RetrofitClient.getInstance().getRetrofit();
        service = retrofit.create(HLSService.class);
    }

    public M3u8DownloadManager(DownLoadManagerListener listener) {
        this.listener = listener;
        entityList = new ArrayList<>();
    }

    //获取保存目录，不存在则创建
    public static String getSaveDirectoryPath(String key) {
        String separator = File.separator;
        String path = CacheDirectoryUtils.buildPath(new StringBuilder().append(AppEnvironment.videoDir), separator, key, separator);

        File saveFile = new File(path);
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }
        return saveFile.getAbsolutePath();
    }

    @Override
    public void start(DownInfo downInfo) {


    }

    @Override
    public void updateProgress(DownInfo downInfo, long downloadSize, long totalSize) {
        // When a task resumes past position 0, tempTotalSize is seeded once from the stored
        // loadSize so reports add to bytes saved earlier, e.g. stored 5000 plus downloadSize 200
        // gives loadSize 5200.
        if (downInfo.getDownloadFile().filePosition > 0) {
            if (tempTotalSize == 0) {
                tempTotalSize = downInfo.getDownloadFile().loadSize;
            }
        }
        downInfo.getDownloadFile().loadSize = tempTotalSize + downloadSize;
        DownloadManager.getInstance().notifyDownloading(downInfo.getDownloadFile());
        listener.updateProgress(downInfo, downloadSize, totalSize);

    }

    //完成下载
    @Override
    public void complete(DownInfo info) {
        if (curM3u8DownInfo == null || curM3u8DownInfo != info) { //如果当前的任务和下载任务不一样。
            return;
        }

        // Releases the finished request's subscriber before downloadM3u8 creates a new one for the
        // next entry.
        if (subscriber != null) {
            subscriber.dispose();
            subscriber = null;
        }

        if (curM3u8DownInfo.getDownloadFile().filePosition < entityList.size() - 1) {  //下载列表中的任务没有走完
            // Rebuilds the running total: with tempTotalSize 3000 and position 2 finishing with
            // fileSize 800, loadSize becomes 3800, tempTotalSize 3800 and position 3; position 0's
            // size is not added.
            if (tempTotalSize > 0) {
                curM3u8DownInfo.getDownloadFile().loadSize = tempTotalSize;
            }
            if (curM3u8DownInfo.getDownloadFile().filePosition > 0) {
                curM3u8DownInfo.getDownloadFile().loadSize += entityList.get(curM3u8DownInfo.getDownloadFile().filePosition).fileSize;
            }
            tempTotalSize = curM3u8DownInfo.getDownloadFile().loadSize;

            curM3u8DownInfo.getDownloadFile().filePosition = curM3u8DownInfo.getDownloadFile().filePosition + 1;

            int filePosition = curM3u8DownInfo.getDownloadFile().filePosition;
            long fileSize = curM3u8DownInfo.getDownloadFile().fileSize;
            // downloadM3u8 calls complete directly for entries it skips, so a run of skipped files
            // advances within this one call chain.
            downloadM3u8(entityList.get(curM3u8DownInfo.getDownloadFile().filePosition));
        } else if (curM3u8DownInfo.getDownloadFile().filePosition == entityList.size() - 1) {     //如果下载到最后一个了 ， 更新m3u8文件

            String bookId = info.getDownloadFile().fileId;

            // Same path PlaylistCallback wrote the playlist to, since fileId belongs to the
            // current task.
            String path = CacheDirectoryUtils.buildPath(new StringBuilder().append(info.getDownloadFile().fileSavePath),
                    File.separator, bookId, ".m3u8");
            File folder = new File(path);
            if (!folder.exists()) {

                try {
                    folder.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            String key = "";
            File file = new File(folder.getAbsolutePath());
            String videoUrl = info.getDownloadFile().downLoadUrl;
            Uri uri = Uri.parse(videoUrl);
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                // Re-reads the saved playlist and uses only the first segment: its key URI and its
                // URL up to the last slash (empty if it has none) are handed to HlsPathHelper to
                // rewrite the file against the local video.key.
                HlsMediaPlaylist hlsMediaPlaylist = (HlsMediaPlaylist) new HlsPlaylistParser().parse(uri, inputStream);
                if (hlsMediaPlaylist.segments.size() != 0) {
                    HlsMediaPlaylist.Segment it = hlsMediaPlaylist.segments.get(0);
                    key = it.fullSegmentEncryptionKeyUri;

                    //下载key  key下载后保存的位置
                    String keyPath = info.getDownloadFile().fileSavePath + File.separator + "video.key";
                    int lastSlash = it.url.lastIndexOf("/");
                    String lastUrl = lastSlash != -1 ? it.url.substring(0, lastSlash) : "";
                    String outPutPath = info.getDownloadFile().fileSavePath;
                    HlsPathHelper.rewritePlaylist(file, key, keyPath, lastUrl, outPutPath);
                    HlsPathHelper.hideKey(outPutPath);
                    EventTracker.record();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
            tempTotalSize = 0;
            // State is written to the database before the download manager and the listener hear
            // of completion.
            info.getDownloadFile().fileDownLoadState = "2";
            downLoadFileTable.updateProgress(info.getDownloadFile());
            DownloadManager.getInstance().finishTask(curM3u8DownInfo.getDownloadFile());
            listener.complete(curM3u8DownInfo);
        }
    }

    @Override
    public void error(DownInfo downInfo) {

    }

    @Override
    public void stop(DownInfo downInfo) {
        // The listener receives curM3u8DownInfo while state "0" and loadSize are written to the
        // passed DownInfo; a positive tempTotalSize replaces the stored loadSize.
        listener.stop(curM3u8DownInfo);
        downInfo.getDownloadFile().fileDownLoadState = "0";
        downInfo.getDownloadFile().loadSize = tempTotalSize > 0 ? tempTotalSize : downInfo.getDownloadFile().loadSize;
        downLoadFileTable.updateProgress(downInfo.getDownloadFile());
        DownloadManager.getInstance().notifyError(downInfo.getDownloadFile());
    }

    //判断m3u8文件下载完成开始下载视频
    public void downloadM3u8(DownLoadFileEntity dDownLoadFileEntity) {
        if (isStop) {
            return;
        }
        if (needDownFile(dDownLoadFileEntity)) {
        } else {
            complete(curM3u8DownInfo);
            return;
        }

        // The subscriber tracks the whole task, not this entry, and its completion calls back into
        // complete here.
        subscriber = new ProgressDownSubscriber(curM3u8DownInfo);
        subscriber.setListener(this);
        // The interceptor feeds byte counts to the subscriber, which is how progress and per-entry
        // completion are detected.
        DownloadInterceptor downloadInterceptor = new DownloadInterceptor(subscriber);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        builder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        builder.addInterceptor(downloadInterceptor);
        builder.connectionPool(new ConnectionPool(5, 1, TimeUnit.SECONDS));
        Retrofit.Builder retrofitClient = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        String hostUrl = "";
        String baseUrl = dDownLoadFileEntity.downLoadUrl;
        int hostIndex = baseUrl.indexOf("://");
        if (hostIndex != -1) {
            hostIndex += 3;
            hostUrl = baseUrl.substring(0, hostIndex);
            baseUrl = baseUrl.substring(hostIndex);
        }
        String urlSplit = baseUrl.indexOf("/") != -1 ? baseUrl.substring(0, baseUrl.indexOf("/") + 1) : baseUrl;
        Retrofit retrofit = retrofitClient.baseUrl(hostUrl + urlSplit)
                .build();
        retrofit.create(DownService.class)
                .download("bytes=" + dDownLoadFileEntity.loadSize + "-", dDownLoadFileEntity.downLoadUrl)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .retryWhen(new RetryWhenNetworkException())
                .map(new CacheWriteFunction(this, dDownLoadFileEntity, 1))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    //获取m3u8文件
    public void downloadM3u8Head(String downUrl) {
        // PlaylistCallback writes, parses and splits the playlist, then starts the first entry.
        service.getHLSStream(downUrl).enqueue(new PlaylistCallback(this, downUrl));
    }

    /**
     * Returns true when the entry must be fetched. A missing file is created with loadSize 0. A
     * non-empty file at a position below lastFilePostion is kept and skipped. Anything else is
     * deleted and recreated from zero: with lastFilePostion 4, positions 0 to 3 that have data are
     * skipped. fileSavePath needs a parent directory.
     */
    public boolean needDownFile(DownLoadFileEntity dDownLoadFileEntity) {
        boolean isDowningNext = false;
        File file = new File(dDownLoadFileEntity.fileSavePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {  //如果当前文件不存在，创建新文件， 重新下载
            try {
                file.createNewFile();
                dDownLoadFileEntity.loadSize = 0;
            } catch (IOException e) {
                e.printStackTrace();
            }
            isDowningNext = true;
        } else {  //当前文件存在， 只有大小大于0 并且位置在上次下载位置之前，才不去重新下载
            if (file.length() > 0 && curM3u8DownInfo.getDownloadFile().filePosition < lastFilePostion) {
                isDowningNext = false;
            } else {
                dDownLoadFileEntity.loadSize = 0;
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                isDowningNext = true;
            }
        }
        return isDowningNext;
    }

    /**
     * Replaces any current task, disposing its subscriber, clears its state, records "1" in
     * the database and fetches the playlist.
     */
    public void startDownM3u8(DownInfo downInfo) {
        if (curM3u8DownInfo != null) {
            if (subscriber != null) {
                subscriber.dispose();
            }
            subscriber = null;
            curM3u8DownInfo = null;
            entityList.clear();
            tempTotalSize = 0;
        }
        curM3u8DownInfo = downInfo;
        listener.start(downInfo);
        // The database row is looked up by prefix_code if set, else by bookId, together with the
        // URL.
        DownLoadFileEntity downLoadFileEntity = downInfo.getDownloadFile().prefix_code != null ?
                downLoadFileTable.findByPrefixAndUrl(downInfo.getDownloadFile().prefix_code, downInfo.getDownloadFile().downLoadUrl)
                : downLoadFileTable.findByPrefixAndUrl(downInfo.getDownloadFile().bookId, downInfo.getDownloadFile().downLoadUrl);
        downInfo.getDownloadFile().fileDownLoadState = "1";
        if (downLoadFileEntity != null) {
            downLoadFileTable.updateProgress(downInfo.getDownloadFile());
        } else {  //如果有更新或者第一次下载需要更新数据库
            downLoadFileTable.saveDownloadStatus(downInfo.getDownloadFile());
        }
        // Cleared before the playlist request so a stop from an earlier task does not block this
        // one.
        isStop = false;
        downloadM3u8Head(downInfo.getDownloadFile().downLoadUrl);
        DownloadManager.getInstance().notifyStart(downInfo.getDownloadFile());
    }

    public void stopDown() {
        isStop = true;
        if (subscriber != null) {
            // Disposes first, then onStop calls back into stop here, which saves state "0" and
            // notifies the download manager.
            subscriber.dispose();
            subscriber.onStop();
            subscriber = null;
        }
    }

    public void stopDownById(String prefixCode) {
        if (curM3u8DownInfo != null) {
            // prefixCode must not be null; only the matching current task is stopped.
            if (prefixCode.equals(curM3u8DownInfo.getDownloadFile().prefix_code)) {
                isStop = true;
                if (subscriber != null) {
                    subscriber.dispose();
                    subscriber.onStop();
                    subscriber = null;
                }
            }
        }
    }

    /**
     * 写入文件
     */
    public void writeCaches(ResponseBody responseBody, File file, boolean isVideo) {
        InputStream is = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (responseBody != null) {
                is = responseBody.byteStream();
                fos = new FileOutputStream(file, isVideo);
                bos = new BufferedOutputStream(fos);

                byte[] buffers = new byte[1024 * 8];
                int count = 0;
                //写入到文件中
                while ((count = is.read(buffers)) != -1) {
                    bos.write(buffers, 0, count);
                }
            }
        } catch (Exception e) {
            throw new HttpTimeException(e.getMessage());
        }
        finally {
            try {
                if (is != null) is.close();
                // Closing the buffered stream flushes it and closes the underlying file stream.
                if (bos != null) bos.close();
            } catch (IOException e) {
                throw new HttpTimeException(e.getMessage());
            }
        }

    }


}
