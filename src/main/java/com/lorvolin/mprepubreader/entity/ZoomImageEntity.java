package com.lorvolin.mprepubreader.entity;

import java.io.Serializable;

/**
 * Describes an image to show zoomed: its URL, file and key paths, plus an on-screen position and
 * view size.
 */
public class ZoomImageEntity implements Serializable {
    public String urlPath;
    public String filePath;
    public String keyPath;
    public int LocationX;
    public int LocationY;
    public int ViewWidth;
    public int ViewHeight;
    /**
     * Defaults to true.
     */
    public boolean isMainThread = true;// 是否从主 获取的下载地址
}
