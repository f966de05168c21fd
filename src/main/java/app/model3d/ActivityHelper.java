package app.model3d;

import android.content.Context;

/**
 * The view state of the 3D model screen: the model's rotation (degrees about the x and y axes)
 * and zoom, changed by touch and read by the renderer at each frame.
 */
public final class ActivityHelper {
    final Context context;
    volatile float angleX;
    volatile float angleY;
    volatile float zoom = 1f;

    public ActivityHelper(Context context) {
        this.context = context;
    }

    void reset() {
        angleX = 0;
        angleY = 0;
        zoom = 1f;
    }
}
