/*
 * Draws a ring progress indicator centred in the view: a filled disc, a full background ring and a
 * clockwise arc from twelve o'clock whose sweep is progress out of max, with an optional
 * percentage label in the middle. The constructor reads size and colour attributes and builds the
 * four paints once. setProgress stores the value and the display mode, then requests a redraw.
 * onDraw rebuilds the geometry from the current view size on every pass.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.lorvolin.mprepubreader.R;

/**
 * @category 进度条控件
 */
public class CircleProgressBar extends View {
    // 圆圈的半径
    private float radius;
    // 中间进度百分比的字符串的颜色
    private int textColor;
    // 已走进度的圆圈
    private int progressColor;
    // 未走进度的圆圈
    private int backColor;
    // 中心填色的圆圈
    private int centerColor;
    // 最大进度
    private int max = 100;
    // 当前进度
    private int progress = 0;
    // 圆环的宽度
    private float strokeWidth;
    // 类型
    private int mode = -1;
    // 画字符串的长度
    private float textWidth;
    // 字符串的高度
    private float textHeight;

    // 画实心圆的画笔
    private Paint centerPaint;
    // 画圆弧的画笔
    private Paint progressPaint;
    // 画圆圈的画笔
    private Paint backPaint;
    // 画字符串的画笔
    private Paint textPaint;

    //默认值
    private int defaultRadius = 40;
    private int defaultStrokeWidth = 10;
    private int defaultTextSize = 26;


    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);


        // On extra-high density screens the int defaults are divided by 1.5 and truncated, so 40
        // becomes 26, 10 becomes 6 and 26 becomes 17; radius and stroke use them only when the
        // layout omits the attribute, but the text size always comes from the default.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if(dm.densityDpi == DisplayMetrics.DENSITY_XHIGH){
            defaultRadius /=1.5;
            defaultStrokeWidth /=1.5;
            defaultTextSize /=1.5;
        }

        // Attributes are read by index: 0 is the radius, 2 the ring width and 3 the text colour;
        // all three ring colours read index 1, each with its own fallback.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.circleProgressBar, 0, 0);

        radius = typedArray.getDimension(0, defaultRadius);
        strokeWidth = typedArray.getDimension(2, defaultStrokeWidth);
        // 已走的进度的圆圈的颜色
        progressColor = typedArray.getColor(1, Color.parseColor("#3badfc"));
        // 未走过的圆圈的颜色
        backColor = typedArray.getColor(1, Color.parseColor("#B9D7F5"));
        // 进度的字符串和百分比的颜色
        textColor = typedArray.getColor(3, Color.parseColor("#ffffff"));
        //中心的圆圈颜色
        centerColor = typedArray.getColor(1, Color.parseColor("#203E5C"));
        typedArray.recycle();

        /**
         * 初始化画笔,未走过的圆
         */
        backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backPaint.setDither(true);
        backPaint.setColor(backColor);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(strokeWidth);

        /**
         * 初始化画笔,中心圆
         */
        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setDither(true);
        centerPaint.setColor(centerColor);
        centerPaint.setStyle(Paint.Style.FILL);

        /**
         * 初始化画笔的属性,走过的画笔
         */
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        /**
         * 初始化画笔的属性,字符串百分比画笔
         */
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(defaultTextSize);

        // Text height is measured once, as the size of the ascent plus the descent; onDraw adds a
        // quarter of it to the centre to place the baseline.
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textHeight = Math.abs(fontMetrics.ascent) + fontMetrics.descent;

    }

    /**
     * A value of zero or less is ignored, so the previous progress stays; mode is always replaced.
     * postInvalidate lets a background thread trigger the redraw.
     */
    public final void setProgress(int progress, int mode) {
        if(progress>0){
            this.progress = progress;
        }
        this.mode = mode;
        this.postInvalidate();
    }


    @Override
    protected final void onDraw(Canvas canvas) {
        if (progress < 0) {
            return;
        }

        // mode为-1时不显示百分比文字
        if (mode == -1) {
            RectF oval = new RectF(getWidth()/2 - radius, getHeight()/2 - radius, getWidth()/2 + radius, getHeight()/2 + radius);
            canvas.drawArc(oval, 0, 360, false, centerPaint);
            canvas.drawArc(oval, 0, 360, false, backPaint);
            // The sweep starts at -90 degrees (the top) and runs clockwise; progress 25 of 100
            // gives 0.25 * 360 = 90 degrees. The float cast keeps integer division from yielding
            // 0.
            canvas.drawArc(oval, -90, (float) progress / max * 360, false, progressPaint);
            // In this mode only a single space is drawn, so no label shows; textWidth is whatever
            // the last labelled draw measured, or 0.
            float textMarginLeft = getWidth()/2 - textWidth / 2;
            float textMarginTop = getHeight()/2 + textHeight / 4;
            canvas.drawText(" ", textMarginLeft, textMarginTop, textPaint);
        }
        else {
            RectF oval = new RectF(getWidth()/2 - radius, getHeight()/2 - radius, getWidth()/2 + radius, getHeight()/2 + radius);
            canvas.drawArc(oval, 0, 360, false, centerPaint);
            canvas.drawArc(oval, 0, 360, false, backPaint);
            canvas.drawArc(oval, -90, (float) progress / max * 360, false, progressPaint);
            // The label is the raw progress followed by "%", so it reads as a percentage only when
            // max is 100. It is measured on each draw so that it can be centred.
            String text = progress + "%";
            textWidth = textPaint.measureText(text, 0, text.length());
            float textMarginLeft = getWidth()/2 -  textWidth / 2;
            float textMarginTop = getHeight()/2 + textHeight / 4;
            canvas.drawText(text, textMarginLeft, textMarginTop, textPaint);
        }

    }
}
