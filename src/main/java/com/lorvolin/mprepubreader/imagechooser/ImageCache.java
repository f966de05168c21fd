/*
 * Process-wide holder for the chooser's media-store data: the application context and resolver, a
 * map from image id string to thumbnail path, and a map from bucket id to ImageBucket, all filled
 * by ImageChooseGridActivity.
 */
package com.lorvolin.mprepubreader.imagechooser;

import android.content.ContentResolver;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public final class ImageCache {
    final String tag = ImageCache.class.getSimpleName();
    Context context;
    ContentResolver contentResolver;
    HashMap thumbnailPaths;
    HashMap buckets;
    private static ImageCache instance;

    private ImageCache() {
        this.thumbnailPaths = new HashMap();
        new ArrayList();
        this.buckets = new HashMap();
    }

    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }

        return instance;
    }
}
