/*
 * Animates an image zoom one frame at a time: each run scales the draw matrix by a fixed step
 * about the pivot, re-centres and re-posts itself every 16 ms until the target scale is reached or
 * passed, then applies one correcting scale to land on the target. For example, from 1 to 2 it
 * takes 11 steps of 1.07, reaching about 2.105, then scales by about 0.95.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

final class ZoomAnimator implements Runnable {
    final NewZoomImageView view;
    private float pivotX;
    private float pivotY;
    private float step;
    private float targetScale;

    public ZoomAnimator(NewZoomImageView view, float targetScale, float pivotX, float pivotY) {
        this.view = view;
        this.targetScale = targetScale;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        // A target equal to the current scale takes the shrink step, so one frame scales by 0.93
        // and the correction then scales back by 1/0.93.
        if(NewZoomImageView.getCurrentScale(view) < targetScale) {
            this.step = 1.07f;
        }
        else {
            this.step = 0.93f;
        }
    }

    @Override
    public final void run() {
        NewZoomImageView imageView = view;
        imageView.drawMatrix.postScale(this.step, this.step, this.pivotX, this.pivotY);
        imageView.centerImage();
        imageView.setImageMatrix(imageView.drawMatrix);
        float curScale = NewZoomImageView.getCurrentScale(imageView);
        if((this.step > 1f && curScale < this.targetScale) || this.step < 1f && curScale > this.targetScale) {
            imageView.postDelayed(this, 16);
            return;
        }

        float correctScale = this.targetScale / curScale;
        imageView.drawMatrix.postScale(correctScale, correctScale, this.pivotX, this.pivotY);
        imageView.centerImage();
        imageView.setImageMatrix(imageView.drawMatrix);
        imageView.scrollEnabled = false;
    }
}
