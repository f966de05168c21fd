/*
 * Builds a scaling touch detector and attaches the given bridge as the listener that receives its
 * drag, fling and scale callbacks.
 */
package app.gesture;

import android.content.Context;

public abstract class GestureDetectorFactory
{

    public static ScalingTouchDetector create(Context context, RenderCallbackBridge renderelementproxy)
    {
        ScalingTouchDetector scalingtouchdetector = new ScalingTouchDetector(context);
        scalingtouchdetector.listener = renderelementproxy;
        return scalingtouchdetector;
    }
}
