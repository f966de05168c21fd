/*
 * Draws a rounded bar along the bottom edge of the view, between two x positions that are set from
 * outside. Both setters call invalidate, so the next draw uses the new colour or span.
 */
package indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The line under the selected title; the navigator moves it with setPosition.
 */
public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private float left;
    private float right;

    public IndicatorView(Context context) {
        super(context);
        // The bar is 3dp thick, converted to pixels by screen density; at density 3 that is 9px.
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setPosition(float left, float right) {
        this.left = left;
        this.right = right;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the thickness makes both ends fully round.
        float r = lineHeight / 2;
        canvas.drawRoundRect(left, getHeight() - lineHeight, right, getHeight(), r, r, paint);
    }
}
