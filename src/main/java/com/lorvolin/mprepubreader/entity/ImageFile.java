package com.lorvolin.mprepubreader.entity;

/**
 * One picture on the device, by its file path (photo picker).
 */
public class ImageFile {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
