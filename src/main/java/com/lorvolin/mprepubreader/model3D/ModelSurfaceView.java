/*
 * A GL surface that draws models through a ModelRenderer and redraws only on request. Touch events
 * go to both a GestureDetector with ModelGestureListener and a TouchController; models arrive as a
 * source through setModelSource or as a list through setModelList.
 */
package com.lorvolin.mprepubreader.model3D;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.model3d.ActivityHelper;
import app.model3d.ModelRenderer;
import app.model3d.TouchController;

import java.util.List;

public class ModelSurfaceView extends GLSurfaceView {
    ModelRenderer renderer;
    ModelActivity activity;
    private GestureDetector gestureDetector;

    public ModelSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof ModelActivity)
            activity = (ModelActivity) context;
        // Requests an OpenGL ES 2.0 context; this call must come before setRenderer.
        setEGLContextClientVersion(2);
        renderer = new ModelRenderer();
        setRenderer(renderer);
        // Frames are drawn only on requestRender, which the setters here and ModelActivity's color
        // buttons call.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        touchController = new TouchController(this, renderer);
        // 初始化GestureDetector
        gestureDetector = new GestureDetector(context, new ModelGestureListener(this));
    }

    public final void setClearColor(float[] color) {
        renderer.setClearColor(color);
    }

    /**
     * Accepts a list only while the renderer holds no models, otherwise it returns false and keeps
     * the current ones. The check and the set both run under the renderer's lock.
     */
    public final boolean setModelList(List list) {
        synchronized (renderer) {
            if (renderer.getModelList() != null && renderer.getModelList().size() > 0) {
                return false;
            } else {
                renderer.setModelList(list);
                requestRender();
                return true;
            }
        }

    }

    public final void setModelSource(ActivityHelper source) {
        renderer.setModelSource(source);
        requestRender();
    }

    private TouchController touchController;

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        touchController.handleEvent(e);
        // Returning true consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

}
