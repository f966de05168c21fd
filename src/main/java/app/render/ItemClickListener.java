package app.render;

import app.gesture.RenderCallbackBridge;

/**
 * Receives the drags, flings and pinches the gesture detectors recognise; distances and
 * velocities are in pixels.
 */
public interface ItemClickListener extends RenderCallbackBridge
{
    void onDrag(float dx, float dy);

    void onFling(float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
