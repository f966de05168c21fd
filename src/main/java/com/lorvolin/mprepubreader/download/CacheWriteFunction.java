/*
 * Writes a downloaded response body to disk as an Rx map step and passes a result downstream, with
 * kind choosing the case. Kind 0 needs a DownManager and a DownInfo: it writes to the DownInfo's
 * save path and emits that DownInfo. Any other kind needs an M3u8DownloadManager and a
 * DownLoadFileEntity.
 */
package com.lorvolin.mprepubreader.download;

import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;

import io.reactivex.functions.Function;

import java.io.File;

import okhttp3.ResponseBody;

final class CacheWriteFunction implements Function {
    public final int kind;
    final DownLoadManagerListener manager;
    final Object payload;

    public CacheWriteFunction(DownLoadManagerListener manager, Object payload, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.payload = payload;
    }

    @Override
    public final Object apply(Object arg) {
        switch (kind) {
            case 0:
                ResponseBody responseBody = (ResponseBody) arg;
                DownInfo downInfo = (DownInfo) payload;
                ((DownManager) manager).writeCaches(responseBody, new File(downInfo.getDownloadFile().fileSavePath), downInfo);
                return downInfo;
            default:
                ((M3u8DownloadManager) manager).writeCaches((ResponseBody) arg, new File(((DownLoadFileEntity) payload).fileSavePath), true);
                return 1;
        }
    }
}
