/*
 * Describes one download job: a file entity whose downLoadUrl identifies the job, an optional list
 * of files, a type code that selects plain or m3u8 handling, and the listener that hears progress.
 * DownManager relies on equals matching by URL when it searches or removes jobs in its waiting
 * queue.
 */
package com.lorvolin.mprepubreader.download;

import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;

import java.util.List;

public class DownInfo {
    private DownLoadFileEntity fileEntity;//下载的实体类
    private List<DownLoadFileEntity> fileList;//下载集合

    public static final int NORMAL_TYPE = 102; //普通类型
    public static final int M3U8_TYPE = 101; //m3u8类型
    /**
     * Defaults to NORMAL_TYPE. DownManager sends any other value to the m3u8 manager.
     */
    private int type = NORMAL_TYPE;

    private DownLoadManagerListener downLoadManagerListener;//全局下载回调

    private int stateInte;


    public DownInfo(DownLoadFileEntity fileEntity) {
        this.fileEntity = fileEntity;
    }

    public DownInfo() {

    }


    @Override
    public boolean equals(Object obj) {
        if (null != fileEntity) {
            DownInfo downLoadParam = (DownInfo) obj;
            if (null == downLoadParam.getDownloadFile()) return false;
            return this.fileEntity.downLoadUrl.equals(((DownInfo) obj).getDownloadFile().downLoadUrl);
        }
        return false;
    }


    public DownLoadManagerListener getDownLoadManagerListener() {
        return downLoadManagerListener;
    }

    public DownLoadFileEntity getDownloadFile() {
        return fileEntity;
    }

    public List<DownLoadFileEntity> getFileList() {
        return fileList;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        if (fileEntity == null) return null;
        return fileEntity.downLoadUrl;
    }

    public void setDownLoadManagerListener(DownLoadManagerListener downLoadManagerListener) {
        this.downLoadManagerListener = downLoadManagerListener;
    }


    public void setDownloadFile(DownLoadFileEntity fileEntity) {
        this.fileEntity = fileEntity;
    }

    public void setFileList(List<DownLoadFileEntity> fileList) {
        this.fileList = fileList;
    }

    public void setType(int type) {
        this.type = type;
    }
}
