/*
 * Network bitmap loader at a given size that stores its files in the application's shared file
 * cache.
 */
package com.lorvolin.mprepubreader.application;

import android.content.Context;

import android.support.mdroid.cache.NetworkBitmapLoader;

public final class ImageLoader extends NetworkBitmapLoader {
    public ImageLoader(Context context, int width, int height) {
        super(context, width, height);
        setFileCache(MPREpubReader.getInstance().getFileCache());
    }
}
