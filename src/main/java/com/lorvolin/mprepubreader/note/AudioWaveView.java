/*
 * Draws a recording meter: a time label centered in the view, with a row of thin bars on each
 * side. onSizeChanged measures the label and lays out left and right bar lists of equal length at
 * minimum height. A RecordHandler then shifts each right bar outward, and its mirrored left bar
 * away from the label, on every message. resetBarPair moves a pair that has run past the right
 * edge back beside the label, at a height taken from volume.
 */
package com.lorvolin.mprepubreader.note;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lorvolin.mprepubreader.R;
import viewutil.DisplayUtils;
import voice.AudioWaveTask;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;

public class AudioWaveView extends View {
    // bars drawn to the left of the time text
    public ArrayList leftBars;
    // bars drawn to the right of the time text
    public ArrayList rightBars;
    public Paint barPaint;
    public TextPaint textPaint;
    public int height;
    public float textX;
    public float textY;
    public int barHeight;
    /**
     * X coordinate where the left bars end; the label starts textPadding after it, and the right
     * bars start textPadding after the label.
     */
    public int leftBarsEnd;
    public float textWidth;
    public float textHeight;
    public int width;
    public boolean measured = false;
    public String timeText = "0:00";
    public int textPadding = 10;
    /**
     * Latest recording level, written by RecordHandler; resetBarPair maps it to a bar height, so
     * only bars recycled after an update change size.
     */
    public int volume = 0;
    /**
     * Type 1 means every message it receives advances the bars one step and redraws, whatever the
     * message code.
     */
    public Handler handler = new RecordHandler(this, 1);
    public int barWidth;
    public int maxBarHeight;
    public int barGap;
    public int textColor;
    public int textSize;
    public int minBarHeight;
    /**
     * Replaced by the styled attribute in the constructor before init copies it into barPaint.
     */
    public int barColor = -16776961;

    public AudioWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    /**
     * Copies barColor, textSize and textColor into new paints and makes fresh, empty bar lists, so
     * it must run after those fields are set; bars exist only after onSizeChanged.
     */
    public final void init() {
        leftBars = new ArrayList<>();
        rightBars = new ArrayList<>();
        barPaint = new Paint();
        barPaint.setColor(barColor);
        barPaint.setStyle(Paint.Style.FILL);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        new ArrayBlockingQueue<>(10);
    }

    // moves a pair of bars back next to the time text, sized by the current volume
    public final void resetBarPair(Rect left, Rect right) {
        // Example: volume 1300 gives 1300 / 130 = 10 px; above 4000 the height is maxBarHeight,
        // and below 200 it is minBarHeight.
        if (volume > 4000) {
            barHeight = maxBarHeight;
        } else if (volume < 200) {
            barHeight = minBarHeight;
        } else {
            barHeight = volume / 130;
        }
        // Low levels in the middle range can fall under minBarHeight (200 gives 1), so the result
        // is raised to it.
        if (barHeight < minBarHeight) {
            barHeight = minBarHeight;
        }
        left.left = leftBarsEnd - barWidth;
        left.right = leftBarsEnd;
        left.top = (height - barHeight) / 2;
        left.bottom = (height + barHeight) / 2;
        right.left = (int) (leftBarsEnd + textWidth + textPadding * 2);
        right.right = right.left + barWidth;
        right.top = (height - barHeight) / 2;
        right.bottom = (height + barHeight) / 2;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        for (int index = 0; index < rightBars.size(); index++) {
            canvas.drawRect((Rect) rightBars.get(index), barPaint);
        }
        canvas.drawText(timeText, textX, textY, textPaint);
        for (int index = 0; index < leftBars.size(); index++) {
            canvas.drawRect((Rect) leftBars.get(index), barPaint);
        }
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measured) {
            measured = true;
        }
    }

    /**
     * Example with width 400, textWidth 40, textPadding 10, barWidth 2 and barGap 3: leftBarsEnd =
     * 360 / 2 - 10 = 170, textX = 180, right bars start at 170 + 40 + 20 = 230, and count = 170 /
     * 5 + 1 = 35 bars per side.
     */
    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        new Timer();
        new AudioWaveTask(this);
        Rect bounds = new Rect();
        // Metrics come from timeText as it is at resize time and are not recomputed when the text
        // later changes.
        textPaint.getTextBounds(timeText, 0, timeText.length(), bounds);
        textWidth = bounds.width();
        textHeight = bounds.height();
        width = getWidth();
        height = getHeight();
        leftBarsEnd = (int) ((width - textWidth) / 2.0F - textPadding);
        textX = textPadding + leftBarsEnd;
        // Adding half the text height to the vertical middle places the baseline so the label sits
        // roughly centered.
        textY = textHeight / 2.0F + height / 2;
        int count = leftBarsEnd / (barWidth + barGap) + 1;
        // Clearing first keeps repeated size changes from piling up bars.
        rightBars.clear();
        leftBars.clear();
        for (int index = 0; index < count; index++) {
            Rect bar = new Rect();
            bar.left = (int) (leftBarsEnd + textWidth + textPadding * 2 + barWidth * index + barGap * index);
            bar.right = bar.left + barWidth;
            bar.top = (height - minBarHeight) / 2;
            bar.bottom = (height + minBarHeight) / 2;
            rightBars.add(bar);
        }
        for (int index = 0; index < count; index++) {
            Rect bar = new Rect();
            // Left bars start at x 0 and run toward the label, so the last left bar is the one
            // nearest the text, mirroring right bar 0.
            bar.left = barGap * index + barWidth * index;
            bar.right = bar.left + barWidth;
            bar.top = (height - minBarHeight) / 2;
            bar.bottom = (height + minBarHeight) / 2;
            leftBars.add(bar);
        }
    }

    /**
     * Each size falls back to a dp value converted to pixels by DisplayUtils.dip2px when the
     * attribute is absent; init runs after the array is recycled so the paints get these values.
     */
    public AudioWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AudioWaveView, defStyleAttr, 0);
        barWidth = array.getDimensionPixelSize(R.styleable.AudioWaveView_awv_barWidth, DisplayUtils.dip2px(context, 2.0F));
        maxBarHeight = array.getDimensionPixelSize(R.styleable.AudioWaveView_awv_maxBarHeight, DisplayUtils.dip2px(context, 15.0F));
        barGap = array.getDimensionPixelSize(R.styleable.AudioWaveView_awv_barGap, DisplayUtils.dip2px(context, 3.0F));
        barColor = array.getColor(R.styleable.AudioWaveView_awv_waveColor, Color.BLUE);
        textColor = array.getColor(R.styleable.AudioWaveView_awv_textColor, Color.BLACK);
        textSize = array.getDimensionPixelSize(R.styleable.AudioWaveView_awv_textSize, DisplayUtils.dip2px(context, 15.0F));
        minBarHeight = array.getDimensionPixelSize(R.styleable.AudioWaveView_awv_minBarHeight, DisplayUtils.dip2px(context, 2.0F));
        array.recycle();
        init();
    }
}
