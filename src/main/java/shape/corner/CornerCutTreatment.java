package shape.corner;

import com.google.android.material.shape.m_2;

import viewutil.DisplayUtils;

public final class CornerCutTreatment extends DisplayUtils {
    @Override
    public final void getCornerPath(float radius, float interpolation, m_2 shapePath) {
        shapePath.f(interpolation * radius, 180.0f, 90.0f);
        // Twice the scaled radius, so radius 8 at interpolation 0.5 gives 8 for both arguments.
        float size = interpolation * 2.0f * radius;
        shapePath.a(size, size);
    }
}
