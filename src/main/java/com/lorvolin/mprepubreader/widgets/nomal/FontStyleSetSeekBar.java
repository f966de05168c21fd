/*
 * Extends SeekBar to draw dotCount evenly spaced dots over the standard track and thumb, leaving
 * out the dot at the current step. dotCount comes from attribute index 0, with a default of 4.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.lorvolin.mprepubreader.R;
import viewutil.DisplayUtils;

/**
 * @category 阅读设置间隔条
 */

public class FontStyleSetSeekBar extends AppCompatSeekBar {

    private float dotRadius = 4;// 点的半径
    public int dotCount = 0;// 总共点的个数
    private String dotColorHex = "#888888";// 点的默认颜色
    private Paint dotPaint = new Paint();//画笔

    public FontStyleSetSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontStyleSetSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dotPaint.setColor(Color.parseColor(dotColorHex));
        dotPaint.setAntiAlias(true);
        dotRadius = DisplayUtils.dip2px(context, 3.0F);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.fontStyleSetSeekBar);
        dotCount =typedArray.getInteger(0,4);
        typedArray.recycle();
    }



    @Override
    protected final synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int progress = getProgress();//当前滚动的进度
        int max = getMax();//seekbar最大的进度

        // Example with max 100 and 4 dots: progress 100 becomes 99, and 99*4/100 = 3, the last
        // dot; progress 50 gives 2. Without the cap, full progress would give 4 and no dot would
        // be skipped. max must be non-zero.
        int cur_position = progress == max ? progress - 1 : progress;//重合的数据处理，背离
        int jumpCurrent = cur_position * dotCount / max;//由总共的进度转换成符合点的位置

        for (int i = 0; i < dotCount; i++) {
            // Dot centres run from dotRadius to width minus dotRadius; with width 300, radius 9
            // and 4 dots they fall at 9, 103, 197 and 291. A dotCount of 1 makes the divisor zero.
            float x = (getWidth() - 2 * dotRadius) * i / (dotCount - 1) + dotRadius;
            if (i != jumpCurrent) {
                if(i ==0){
                    // The first and last dots are shifted 3 px toward the centre.
                    canvas.drawCircle(x + 3, getHeight() * 0.5f,
                            dotRadius, dotPaint);

                }else if(i ==dotCount -1){
                    canvas.drawCircle(x - 3, getHeight() * 0.5f,
                            dotRadius, dotPaint);
                }else{
                    canvas.drawCircle(x, getHeight() * 0.5f,
                            dotRadius ,dotPaint);
                }

            }
        }
    }
}
