/*
 * Singleton that runs downloads one at a time. startDown checks free space and duplicates, then
 * either starts the job at once or appends it to downQueue. Plain jobs go through realStartDown,
 * which prepares the file for resuming and streams the body into it on an IO thread. M3u8 jobs go
 * to M3u8DownloadManager, with a subscriber entry in downloadingMap so the slot counts as busy.
 * complete and stop free the slot under the map lock and start the next queued job, which is how
 * the queue drains.
 */
package com.lorvolin.mprepubreader.download;

import android.net.Uri;
import android.widget.Toast;

import app.download2.DownloadCallback;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;

import app.util.StorageSpaceUtil;
import app.util.ToastUtils;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownManager implements DownLoadManagerListener {

    private static volatile DownManager INSTANCE;

    /**
     * startDown queues a job once downloadingMap holds this many entries. With 1, a second job
     * waits until complete or stop polls it.
     */
    private final int DOWNING_COUNT = 1;// 同时下载的数量


    /**
     * Only stopAllDown writes to this map; it keeps the subscribers that call disposed.
     */
    private ConcurrentHashMap<String, ProgressDownSubscriber> tempDownLoadingMap = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, ProgressDownSubscriber> downloadingMap = new ConcurrentHashMap<>();//正在下载列表

    public M3u8DownloadManager m3u8Manager;
    public List<DownloadCallback> downListenerList = new ArrayList<>();

    private ConcurrentLinkedQueue<DownInfo> downQueue = new ConcurrentLinkedQueue<>();//等待下载列表


    private DownManager() {
        m3u8Manager = new M3u8DownloadManager(this);
    }

    /**
     * Double-checked locking on a volatile field, so a thread that sees a non-null INSTANCE also
     * sees it fully built.
     */
    public static DownManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DownManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DownManager();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void error(DownInfo downInfo) {
    }

    @Override
    public void complete(DownInfo info) {
        synchronized (downloadingMap) {
            //停止当前整个下载列表
            if (downloadingMap.containsKey(info.getUrl())) {
                ProgressDownSubscriber subscriber = downloadingMap.get(info.getUrl());
                if (subscriber != null) {
                    subscriber.dispose();
                }
                downloadingMap.remove(info.getUrl());
            }

            synchronized (downQueue) {
                // poll returns null on an empty queue, and then nothing further starts.
                DownInfo downInfo = downQueue.poll();
                if (downInfo != null) {
                    if (downInfo.getType() == DownInfo.NORMAL_TYPE) {// 单个下载
                        realStartDown(downInfo);
                    } else {
                        downloadingMap.put(downInfo.getUrl(), new ProgressDownSubscriber(downInfo));
                        m3u8Manager.startDownM3u8(downInfo);
                    }
                }
            }
        }
    }


    public boolean isDowning(String url) {
        if (downloadingMap.containsKey(url)) {
            return true;
        }
        return false;
    }

    public boolean isWaiting(String url) {
        for (DownInfo downInfo : downQueue) {
            if (downInfo.getDownloadFile().downLoadUrl.equals(url)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 根据路径和文件名获取文件并更新下载断点
     *
     * @param out 文件
     */
    public boolean needDownFile(DownLoadFileEntity out) {
        File file = new File(out.fileSavePath);
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        if (!file.exists()) {
            try {
                file.createNewFile();
                out.loadSize = 0;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (file.length() == out.fileSize && file.length() != 0) {
                return false;
            }
            if (file.length() != out.loadSize && file.length() != 0) {//断点错误 , 文件大小 与保存的大小很可能出错
                out.loadSize = file.length();
            } else if (file.length() == out.loadSize && file.length() != 0) {

            } else {
                out.loadSize = 0;
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Connect timeout for download clients, in seconds.
     */
    public final int CONNECT_TIME = 6;

    /**
     * The subscriber goes into downloadingMap before the request starts, so the slot is held while
     * the connection opens. When needDownFile finds nothing to fetch, complete releases the slot
     * and moves the queue on.
     */
    public void realStartDown(DownInfo downInfo) {
        if (!needDownFile(downInfo.getDownloadFile())) {
            complete(downInfo);
            return;
        }
        downInfo.setDownLoadManagerListener(this);
        // 开始下载
        ProgressDownSubscriber subscriber = new ProgressDownSubscriber(downInfo);
        downloadingMap.put(downInfo.getUrl(), subscriber);
        DownloadInterceptor mInterceptor = new DownloadInterceptor(subscriber);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(CONNECT_TIME, TimeUnit.SECONDS);
        builder.addInterceptor(mInterceptor);
        DownService downService = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(downInfo.getUrl())
                .build().create(DownService.class);
        String urlPath = downInfo.getDownloadFile().downLoadUrl;
        /////////////////////////////////////////////////////////////////////////////////////////
        //  encode the file name so that paths with Chinese characters work
        String[] urlParts = urlPath.split("/");
        String urlTrueName = urlParts[urlParts.length - 1];                        //  获取url的名称部分
        String newUrlTrueName = Uri.encode(urlTrueName);
        urlPath = urlPath.replace(urlTrueName, newUrlTrueName);
        //  新的url路径（路径部分没有中文）
        /////////////////////////////////////////////////////////////////////////////////////////
        downService.download("bytes=" + downInfo.getDownloadFile().loadSize + "-", urlPath)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .retryWhen(new RetryWhenNetworkException())
                .map(new Function<ResponseBody, DownInfo>() {
                    @Override
                    public DownInfo apply(ResponseBody responseBody) {
                        writeCaches(responseBody, new File(downInfo.getDownloadFile().fileSavePath), downInfo);
                        return downInfo;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /*写入文件*/
    public void writeCaches(ResponseBody responseBody, File file, DownInfo info) {
        InputStream is = null;
        OutputStream os = null;
        try {
            if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
            is = responseBody.byteStream();
            os = new BufferedOutputStream(new FileOutputStream(file, true));
            byte[] data = new byte[4096];
            int len;
            while ((len = is.read(data)) != -1) {
                os.write(data, 0, len);
            }
        } catch (IOException e) {
            throw new HttpTimeException(e.getMessage());
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException e1) {
                throw new HttpTimeException(e1.getMessage());
            }
        }
    }

    /**
     * Drops the job from the queue, and if it is running, disposes and stops its subscriber.
     * m3u8Manager.stopDown is called for any running job, of either type. No queued job is started
     * afterwards.
     */
    public void remove(DownInfo downInfo) {
        if (downQueue.contains(downInfo)) {
            downQueue.remove(downInfo);
        }
        if (downloadingMap.containsKey(downInfo.getUrl())) {
            ProgressDownSubscriber subscriber = downloadingMap.get(downInfo.getUrl());
            if (subscriber != null) {
                subscriber.dispose();
                subscriber.onStop();
            }
            m3u8Manager.stopDown();
            downloadingMap.remove(downInfo.getUrl());
        }
    }

    public void removeDownListener(DownloadCallback callback) {
        downListenerList.remove(callback);
    }

    public void setDownListener(DownloadCallback listener) {
        downListenerList.add(listener);
    }

    @Override
    public void start(DownInfo downInfo) {
        downListenerList.size();
    }

    @Override
    public void updateProgress(DownInfo downInfo, long readLength, long countLength) {
    }

    /**
     * Checks run in order: enough free space (only when a file entity exists; otherwise a toast is
     * shown and the job dropped), already running, already queued (matched by URL), then the free
     * slot. Example: while one job runs, a second is queued and a third with the second's URL is
     * ignored.
     */
    public void startDown(DownInfo downInfo) {
        if (downInfo == null) return;

        //check sdcard space
        DownLoadFileEntity fileEntity = downInfo.getDownloadFile();
        if (fileEntity != null) {
            long fileSize = fileEntity.fileSize;
            long spaceSize = StorageSpaceUtil.getAvailableSpace();
            if (spaceSize < fileSize) {
                ToastUtils.show(R.string.sdcard_unavailablespace, Toast.LENGTH_SHORT);
                return;
            }
        }

        //已经在下载队列中，直接返回
        if (downloadingMap.get(downInfo.getUrl()) != null) {
            return;
        }
        //不重复下载队列
        if (downQueue.contains(downInfo)) {
            return;
        }
        if (downloadingMap.size() >= DOWNING_COUNT) {//因为m3u8的下载必须下载完一个 -> 所以这里用1
            downQueue.add(downInfo);
        } else {
            if (downInfo.getType() == DownInfo.NORMAL_TYPE) {// 单个下载
                realStartDown(downInfo);
            } else {
                downloadingMap.put(downInfo.getUrl(), new ProgressDownSubscriber(downInfo));
                m3u8Manager.startDownM3u8(downInfo); //// 开始下载M3U8
            }
        }
    }

    @Override
    public void stop(DownInfo downInfo) {
        synchronized (downloadingMap) {
            if (downloadingMap.containsKey(downInfo.getUrl())) {
                ProgressDownSubscriber subscriber = downloadingMap.get(downInfo.getUrl());
                if (subscriber != null) {
                    subscriber.dispose();
                }
                downloadingMap.remove(downInfo.getUrl());
            }
            synchronized (downQueue) {
                DownInfo info = downQueue.poll();
                if (info != null) {
                    if (info.getType() == DownInfo.NORMAL_TYPE) {// 单个下载
                        realStartDown(info);
                    } else {
                        downloadingMap.put(info.getUrl(), new ProgressDownSubscriber(info));
                        m3u8Manager.startDownM3u8(info);
                    }
                }
            }
        }
    }


    /**
     * 停止所有下载
     */
    public void stopAllDown() {
        // The waiting queue is emptied first, and nothing restarts once the map is cleared, so
        // every job ends up stopped.
        downQueue.clear();
        tempDownLoadingMap.clear();
        // The iterator is taken before the lock. The running subscribers are copied to
        // tempDownLoadingMap and disposed here.
        Iterator<Map.Entry<String, ProgressDownSubscriber>> entries = downloadingMap.entrySet().iterator();
        synchronized (downloadingMap) {
            while (entries.hasNext()) {
                Map.Entry<String, ProgressDownSubscriber> entry = entries.next();
                if (entry != null) {
                    tempDownLoadingMap.put(entry.getKey(), entry.getValue());
                    if (entry.getValue() != null) {
                        entry.getValue().dispose();
                    }
                }
            }
        }
        m3u8Manager.stopDown();
        downloadingMap.clear();
    }

    /**
     * A plain job's subscriber is disposed and stopped. An m3u8 job only loses its map entry
     * before the m3u8 manager is stopped. Neither case starts the next queued job.
     */
    public void stopDown(DownInfo downInfo) {
        if (downInfo == null) return;
        synchronized (downloadingMap) {
            //// 如果在等待队列就直接删掉
            if (downQueue.contains(downInfo)) {
                downQueue.remove(downInfo);
            }
            if (downInfo.getType() == DownInfo.NORMAL_TYPE) {// 单个下载
                if (downloadingMap.containsKey(downInfo.getUrl())) {
                    ProgressDownSubscriber subscriber = downloadingMap.get(downInfo.getUrl());
                    if (subscriber != null) {
                        subscriber.dispose();
                        subscriber.onStop();
                    }
                    downloadingMap.remove(downInfo.getUrl());
                }
            } else if (downloadingMap.containsKey(downInfo.getUrl())) {
                downloadingMap.remove(downInfo.getUrl());
                m3u8Manager.stopDown();
            }

        }
    }



    /**
     * 停止指定书籍的下载
     */
    public void stopDownloadByBookId(String downloadId) {

        //// 修改等待队列
        List<DownInfo> targetQueue = new ArrayList<>();
        // Matching jobs are gathered first and removed together after the loop. A queued job
        // without a file entity would throw here.
        Iterator<DownInfo> iterator = downQueue.iterator();
        while (iterator.hasNext()) {
            DownInfo bean = iterator.next();
            if (bean.getDownloadFile().prefix_code.equals(downloadId)) {
                targetQueue.add(bean);
            }
        }
        downQueue.removeAll(targetQueue);
        //// 停止正在下载的内容
        m3u8Manager.stopDownById(downloadId);
    }


    /**
     * 从等待队列移除并停止M3U8下载
     */
    public void stopDownloadM3u8(DownLoadFileEntity fileEntity) {
        // Looks for the first queued job with the same URL. If it finds one, it only removes it
        // from the queue; a running m3u8 job is handled in the else branch.
        Iterator<DownInfo> iterator = downQueue.iterator();
        DownInfo target = null;
        while (iterator.hasNext()) {
            DownInfo bean = iterator.next();
            if (bean.getDownloadFile().downLoadUrl.equals(fileEntity.downLoadUrl)) {
                target = bean;
                break;
            }
        }
        if (target != null && downQueue.contains(target)) {
            downQueue.remove(target);
        } else if (downloadingMap.containsKey(fileEntity.downLoadUrl)) {
            // The m3u8 manager is stopped only when this URL is the one it is downloading.
            downloadingMap.remove(fileEntity.downLoadUrl);
            m3u8Manager.stopDown();
        }
    }
}
