/*
 * Turns touch events into changes of the renderer's shared ActivityHelper: a one-finger drag adds
 * to the angles, a two-finger pinch scales the zoom, and each move asks the view to redraw. lastX,
 * lastY and lastSpan hold the previous sample, so each move applies only the change since then.
 */
package app.model3d;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/** Turns the model by dragging one finger and zooms it by pinching two. */
public final class TouchController {
    private final GLSurfaceView view;
    private final ModelRenderer renderer;
    private float lastX;
    private float lastY;
    private float lastSpan;

    public TouchController(GLSurfaceView view, ModelRenderer renderer) {
        this.view = view;
        this.renderer = renderer;
    }

    /**
     * Distance between the first two pointers; called only when at least two are down.
     */
    private static float span(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    public boolean handleEvent(MotionEvent e) {
        ActivityHelper state = renderer.modelSource;
        if (state == null) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX();
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(e);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on screen goes on turning from where it is.
                int stays = e.getActionIndex() == 0 ? 1 : 0;
                // If pointer 0 lifts, pointer 1 stays; otherwise pointer 0 does.
                lastX = e.getX(stays);
                lastY = e.getY(stays);
                break;
            case MotionEvent.ACTION_MOVE:
                if (e.getPointerCount() > 1) {
                    float span = span(e);
                    if (lastSpan > 0) {
                        // Zoom scales by the span ratio and is clamped to 0.2..5: at zoom 2, a
                        // span growing from 200 to 300 pixels gives 3.
                        state.zoom = Math.max(0.2f, Math.min(5f, state.zoom * span / lastSpan));
                    }
                    lastSpan = span;
                } else {
                    // 0.4 degrees per pixel; a horizontal drag turns the model about the y axis.
                    state.angleY += (e.getX() - lastX) * 0.4f;
                    state.angleX += (e.getY() - lastY) * 0.4f;
                    lastX = e.getX();
                    lastY = e.getY();
                }
                view.requestRender();
                break;
            default:
        }
        return true;
    }
}
