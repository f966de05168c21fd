package shape.corner;

import com.google.android.material.shape.m_2;

import viewutil.DisplayUtils;

public final class CornerArcTreatment extends DisplayUtils {
    @Override
    public final void getCornerPath(float radius, float interpolation, m_2 shapePath) {
        shapePath.f(interpolation * radius, 180.0f, 90.0f);
        // sin(90°) is 1 and sin(0°) is 0, so this receives (interpolation * radius, 0).
        shapePath.e((float) (Math.sin(Math.toRadians(90.0d)) * interpolation * radius), (float) (Math.sin(Math.toRadians(0.0d)) * interpolation * radius));
    }
}
