/*
 * Serializable record of one file download: identity and display fields, a string download state,
 * byte counters and int progress flags. fileId, downLoadUrl, fileType, bookId, prefix_code,
 * version and versionName default to empty strings, not null.
 */
package com.lorvolin.mprepubreader.entity;

import java.io.Serializable;

/**
 * Description: 文件下载实体
 */
public class DownLoadFileEntity implements Serializable {

    public String fileId = "";
    public String downLoadUrl = "";
    public String fileType = "";
    public String bookIcon;
    public String bookName;
    public String downText;
    public String fileName;
    public String bookId = "";
    public String prefix_code = "";
    public String version = "";
    public String versionName = "";
    public String bookAuthor;
    public String fileSavePath;
    public String fileDownLoadState = "0"; // 文件下载状态 0,表示未下载 1,表示下载中 2,表示下载完成
    /**
     * loadSize and fileSize are longs, so byte counts above Integer.MAX_VALUE fit; downSize below
     * is an int.
     */
    public long loadSize;
    public long fileSize;
    //1表示在等待中　,2表示正在下载,当状态终止下载时的时候再初始化为0
    public int downIng = 0;
    public int downDone = 0;
    public int downSize = 0;

    //用来存放addAll进来的item在集合中的位置
    public int filePosition;

}
