/*
 * Maps gestures on the model surface: a double tap resets the renderer, and a confirmed single tap
 * toggles the activity's UI when the view has an activity.
 */
package com.lorvolin.mprepubreader.model3D;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ModelGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ModelSurfaceView view;

    ModelGestureListener(ModelSurfaceView modelSurfaceView) {
        super();
        this.view = modelSurfaceView;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        this.view.renderer.reset();
        // SimpleOnGestureListener's default onDoubleTapEvent returns false, so the double tap is
        // reported as not consumed.
        return onDoubleTapEvent(motionEvent);
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        ModelSurfaceView modelSurfaceView = this.view;
        if (modelSurfaceView.activity != null) {
            modelSurfaceView.activity.toggleUi();
        }
        return false;
    }
}
