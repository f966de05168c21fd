/*
 * One media-store image: its id, original path, thumbnail path (null when there is none) and the
 * grid's selection flag.
 */
package com.lorvolin.mprepubreader.imagechooser;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;
    private Bitmap bitmap;
    public String localName = "";
}
