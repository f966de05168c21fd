/*
 * Draws soft shadows from one base color at three alphas: dark (68), mid (20) and clear (0).
 * drawEdge fills a strip with a linear gradient from clear to dark. drawCorner fills a pie slice
 * with a radial gradient, either darkening toward the rim or, around a clipped-out wedge, fading
 * outward from it. Both concatenate the caller's matrix inside a save and restore pair. The static
 * color and stop arrays are shared by every instance and rewritten on each call.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public final class ShadowRenderer {
    private static final int[] endColors = new int[3];
    private static final float[] endPositions = {0.0f, 0.5f, 1.0f};
    private static final int[] radialColors = new int[4];
    /**
     * Entries 1 and 2 are overwritten by drawCorner for every arc; only the outer 0 and 1 stay
     * fixed.
     */
    private static final float[] radialPositions = {0.0f, 0.0f, 0.5f, 1.0f};
    private int clearAlpha;
    private Paint clipPaint;
    private final Paint cornerPaint;
    private final Paint edgePaint;
    private int midAlpha;
    private final Path path;
    private final Paint shadowPaint;
    private int darkAlpha;

    public ShadowRenderer() {
        this.clipPaint = new Paint();
        this.shadowPaint = new Paint();
        this.path = new Path();
        setBaseColor(Color.BLACK);
        // Fully transparent, so drawing the clip path paints nothing.
        this.clipPaint.setColor(Color.TRANSPARENT);
        this.cornerPaint = new Paint(Paint.DITHER_FLAG);
        this.cornerPaint.setStyle(Paint.Style.FILL);
        this.edgePaint = new Paint(this.cornerPaint);
    }

    public final void drawCorner(Canvas canvas, Matrix matrix, RectF bounds, int offset, float start, float sweep) {
        // A negative sweep draws the slice as is, dark at the rim. Any other sweep first records
        // the wedge from the center, then grows the bounds by offset so the shadow is drawn
        // outside that wedge.
        boolean drawingClockwise = sweep < 0.0f;
        Path arcClipPath = this.path;
        int[] colors = radialColors;
        if (drawingClockwise) {
            // Entry 0 covers the centre up to the first stop and is fully transparent in both
            // branches.
            colors[0] = 0;
            colors[1] = this.clearAlpha;
            colors[2] = this.midAlpha;
            colors[3] = this.darkAlpha;
        } else {
            arcClipPath.rewind();
            arcClipPath.moveTo(bounds.centerX(), bounds.centerY());
            arcClipPath.arcTo(bounds, start, sweep);
            arcClipPath.close();
            // The caller's RectF is changed in place: a 40-wide oval with offset 10 becomes 60
            // wide, radius 30.
            float f = -offset;
            bounds.inset(f, f);
            colors[0] = 0;
            colors[1] = this.darkAlpha;
            colors[2] = this.midAlpha;
            colors[3] = this.clearAlpha;
        }
        float radius = bounds.width() / 2.0f;
        // A zero or negative width draws nothing, which also avoids dividing by zero below.
        if (radius > 0.0f) {
            // The stop marks where the shadow band begins: radius 30 and offset 10 give 1 - 10/30
            // ≈ 0.667, and the mid color sits halfway to the rim at about 0.833.
            float stop = 1.0f - (offset / radius);
            float[] pos = radialPositions;
            pos[1] = stop;
            pos[2] = stop + ((1.0f - stop) / 2.0f);
            Paint cornerPaint = this.cornerPaint;
            cornerPaint.setShader(new RadialGradient(bounds.centerX(), bounds.centerY(), radius, colors, pos, Shader.TileMode.CLAMP));
            canvas.save();
            canvas.concat(matrix);
            canvas.scale(1.0f, bounds.height() / bounds.width());
            if (!drawingClockwise) {
                // Clipping out the wedge leaves only the ring outside it for drawArc; the path
                // itself is then drawn with the transparent clipPaint.
                canvas.clipPath(arcClipPath, Region.Op.DIFFERENCE);
                canvas.drawPath(arcClipPath, this.clipPaint);
            }
            canvas.drawArc(bounds, start, sweep, true, cornerPaint);
            canvas.restore();
        }
    }

    public final void drawEdge(Canvas canvas, Matrix matrix, RectF bounds, int shadowSize) {
        // Grows bounds down by shadowSize and shifts it up by the same amount, so only the top
        // moves: top 10, bottom 20, size 4 becomes 6 to 20. The caller's RectF is changed.
        bounds.bottom += (float) shadowSize;
        bounds.offset(0.0f, (float) (-shadowSize));
        int[] endColors = ShadowRenderer.endColors;
        endColors[0] = this.clearAlpha;
        endColors[1] = this.midAlpha;
        endColors[2] = this.darkAlpha;
        Paint edgePaint = this.edgePaint;
        // Vertical gradient with clear at the new top, mid halfway down and dark at the bottom.
        edgePaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, endColors, endPositions, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(bounds, edgePaint);
        canvas.restore();
    }

    public final Paint getShadowPaint() {
        return this.shadowPaint;
    }

    public final void setBaseColor(int i) {
        // Each call recomputes all three colors from the new base's RGB and sets the solid shadow
        // paint to the dark one; the gradients use them on the next draw.
        this.darkAlpha = ColorUtils.setAlphaComponent(i, 68);
        this.midAlpha = ColorUtils.setAlphaComponent(i, 20);
        this.clearAlpha = ColorUtils.setAlphaComponent(i, 0);
        this.shadowPaint.setColor(this.darkAlpha);
    }
}
