package com.lorvolin.mprepubreader.fragment;

import android.graphics.Bitmap;
import android.widget.ImageView;

import target.ImageTarget;
import transition.Transition;
import zoom.ZoomAttacher;

/**
 * Loads the image at a fixed 480x800 size, then refreshes the zoom attacher so its matrix fits the
 * new bitmap.
 */
final class PreviewImageTarget extends ImageTarget
{
    final ImageView imageView;

    final ZoomAttacher previewController;

    PreviewImageTarget(ImageView imageView, ZoomAttacher previewController)
    {
        super(480, 800);
        this.imageView = imageView;
        this.previewController = previewController;
    }

    @Override
    public final void onResourceReady(Object obj, Transition transition)
    {
        imageView.setImageBitmap((Bitmap) obj);
        previewController.update();
    }
}
