/*
 * Rx subscriber for one download request that also receives byte counts from the response source.
 * It forwards start, error, stop and completion to a manager held by soft reference. Progress is
 * recorded either on the DownInfo's own file or on the current list entry, and the adjusted count
 * is passed to the main thread.
 */
package com.lorvolin.mprepubreader.download;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.io.File;
import java.lang.ref.SoftReference;

public class ProgressDownSubscriber<T> extends ResourceSubscriber<T> implements DownloadProgressListener {


    DownInfo downInfo;
    //软引用结果回调
    SoftReference<DownLoadManagerListener> downLoadManagerListenerSoftReference;

    public ProgressDownSubscriber(DownInfo downInfo) {
        this.downInfo = downInfo;
    }


    //回调线程
    @Override
    public void onStart() {
        // setListener must be called before subscribing, since the reference field is null until
        // then.
        if (downLoadManagerListenerSoftReference.get() != null) {
            downLoadManagerListenerSoftReference.get().start(downInfo);
        }
    }

    //回调线程
    @Override
    public void onNext(T t) {
    }

    //回调线程
    @Override
    public void onError(Throwable e) {

        e.getMessage();
        if (downLoadManagerListenerSoftReference.get() != null) {
            // Errors, including write failures from the map step, are reported to the manager as a
            // stop.
            downLoadManagerListenerSoftReference.get().stop(downInfo);
        }
    }

    //回调线程  关闭下载
    public void onStop() {

        long progress = downInfo.getDownloadFile().loadSize;
        long downLoad = new File(downInfo.getDownloadFile().fileSavePath).length();
        if (downLoadManagerListenerSoftReference.get() != null) {
            downLoadManagerListenerSoftReference.get().stop(downInfo);
        }
    }   @Override
    public void onComplete() {

        if (downLoadManagerListenerSoftReference.get() != null) {
            downLoadManagerListenerSoftReference.get().complete(downInfo);
        }
    }   @Override
    public void complete() {
       // Called by the response source once every byte is read; RetryNetworkHandler runs on an io
       // thread and its result goes to the kind 1 consumer on the main thread.
       Observable.create(new RetryNetworkHandler(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DownloadProgressConsumer(this,1));
    }

    //进度回调
    @Override
    public void updateProgress(long readLength, long countLength) {
        // For NORMAL_TYPE progress is stored on the download file, otherwise on the current list
        // entry. When the stored fileSize exceeds this response's length, the response is a ranged
        // tail and the difference is added. For example, 1000 total and 400 in the response means
        // 300 read counts as 900.
        if (downInfo.getType() == DownInfo.NORMAL_TYPE) {
            if (downInfo.getDownloadFile().fileSize > countLength) {
                readLength += downInfo.getDownloadFile().fileSize - countLength;
            } else {
                downInfo.getDownloadFile().fileSize = countLength;
            }
            downInfo.getDownloadFile().loadSize = readLength;
        } else {
            if (downInfo.getFileList().get(downInfo.getDownloadFile().filePosition).fileSize > countLength) {
                readLength += downInfo.getFileList().get(downInfo.getDownloadFile().filePosition).fileSize - countLength;
            } else {
                downInfo.getFileList().get(downInfo.getDownloadFile().filePosition).fileSize = countLength;
            }
            downInfo.getFileList().get(downInfo.getDownloadFile().filePosition).loadSize = readLength;
        }
        // The adjusted count goes to the kind 0 consumer on the main thread.
        Observable.just(readLength)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DownloadProgressConsumer(this,0));
    }

    public void setDownInfo(DownInfo downInfo) {
        this.downInfo = downInfo;
    }   public void setListener(DownLoadManagerListener listener) {
        downLoadManagerListenerSoftReference = new SoftReference<>(listener);
    }



}
