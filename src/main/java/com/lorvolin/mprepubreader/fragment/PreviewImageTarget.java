/*
 * Glide target that puts the decoded bitmap into the image view and then updates the zoom attacher
 * so zooming works on the new image.
 */
package com.lorvolin.mprepubreader.fragment;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import zoom.ZoomAttacher;

final class PreviewImageTarget extends SimpleTarget
{
    final ImageView imageView;

    final ZoomAttacher previewController;

    PreviewImageTarget(ImageView imageView, ZoomAttacher previewController)
    {
        // Asks Glide for a fixed 480 by 800 size instead of measuring the view.
        super(480, 800);
        this.imageView = imageView;
        this.previewController = previewController;
    }

    @Override
    public final void onResourceReady(Object resource, GlideAnimation transition)
    {
        imageView.setImageBitmap((Bitmap) resource);
        previewController.update();
    }
}
