/*
 * View that draws one horizontal dashed line across its full width along the top edge, in a color
 * chosen through setColor.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public final class DashedLineView extends View {
    private int color = -12303292;

    public DashedLineView(Context context) {
        super(context);
    }

    /**
     * Only stores the color; it is applied the next time onDraw runs.
     */
    public final void setColor(int color) {
        this.color = color;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStrokeWidth(3.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(this.color);
        Path path = new Path();
        path.moveTo(0.0f, 0.0f);
        path.lineTo(((float)this.getWidth()), 0.0f);
        // Intervals of 5 px drawn and 5 px skipped with a 1 px phase, so the first dash is 4 px
        // long.
        DashPathEffect effect = new DashPathEffect(new float[] {5.0f, 5.0f, 5.0f, 5.0f}, 1.0f);
        paint.setPathEffect(effect);
        canvas.drawPath(path, paint);
    }
}
