/*
 * Draws a vertical index strip of the 27 entries in LETTERS and turns a finger's vertical position
 * on it into a letter. dispatchTouchEvent maps each touch to a letter band, reports the letter
 * through the ActionCallback, shows it in the optional hint TextView and calls invalidate. onDraw
 * then repaints every letter from the two fields the touch code sets: touching, which picks the
 * colour for all letters, and lastIndex, which marks one letter as selected.
 */
package com.lorvolin.mprepubreader.widgets.countrysort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

import callback.ActionCallback;

/**
 * 首字母浏览点击控件
 */
public class SideBar extends View {
    /**
     * One Paint is shared by every letter in onDraw and reset after each letter, so the fake-bold
     * and colour set for the selected letter never carry over to the next one.
     */
    private Paint paint = new Paint();

    // 字母顺序
    public static String[] LETTERS = new String[] {"A", "B", "C", "D", "E",
            "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    // 字母索引
    private int lastIndex = -1;
    /**
     * Set by any event other than ACTION_UP and cleared on ACTION_UP; lastIndex is -1 whenever no
     * letter is highlighted.
     */
    private boolean touching = false;
    private ActionCallback listener;
    private TextView letterHint;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置触摸监听
     */
    public final void setOnTouchingLetterChangedListener(ActionCallback listener) {
        this.listener = listener;
    }

    /**
     * 为SideBar设置显示字母的TextView
     */
    public final void setLetterHint(TextView letterHint) {
        this.letterHint = letterHint;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldLastIndex = lastIndex;
        final ActionCallback listener = this.listener;
        // Each letter owns an equal slice of the height: with height 540 and y 100, 100 / 540 * 27
        // = 5.0, so index 5, which is "F"; a y at or below the bottom gives 27 or more and is
        // dropped by the range check below.
        final int newLastIndex = (int) (y / getHeight() * LETTERS.length);

        switch (action) {
        case MotionEvent.ACTION_UP:
            touching = false;
            lastIndex = -1;
            invalidate();
            if (letterHint != null) {
                letterHint.setVisibility(View.INVISIBLE);
            }
            break;
        default:
            touching = true;
            // The callback and hint fire only when the finger enters a new band, so moving inside
            // one letter's slice does not report it again.
            if (oldLastIndex != newLastIndex) {
                if (newLastIndex >= 0 && newLastIndex < LETTERS.length) {
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[newLastIndex]);
                    }
                    if (letterHint != null) {
                        letterHint.setText(LETTERS[newLastIndex]);
                        letterHint.setTextColor(Color.parseColor("#ff4400"));
                        letterHint.setBackgroundColor(Color.parseColor("#e4e8e9"));
                        letterHint.setVisibility(View.VISIBLE);
                    }
                    lastIndex = newLastIndex;
                    invalidate();
                }
            }
            break;
        }
        // Consuming every event keeps the rest of the gesture, its MOVE and UP events, coming to
        // this view.
        return true;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        this.setBackgroundResource(R.drawable.sidebar_background);

        super.onDraw(canvas);
        // 获取宽
        int width = this.getWidth();
        int height = this.getHeight();

        // 获取单个字母高
        int singleHeight = height / LETTERS.length;

        // singleHeight uses integer division: a height of 540 gives 20 pixels per letter.
        for (int i = 0; i < LETTERS.length; i++) {
            if (touching) {
                paint.setColor(Color.rgb(255, 68, 0));
            } else {
                paint.setColor(Color.rgb(117, 117, 117));
            }

            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(20);

            // 选中的状态
            if (i == lastIndex) {
                // The selected letter's colour replaces the touch or idle colour chosen just
                // above.
                paint.setColor(Color.rgb(33, 65, 98));
                paint.setFakeBoldText(true);
            }

            // 绘制字母
            float xPosition = width / 2 - paint.measureText(LETTERS[i]) / 2;
            // The baseline sits at the bottom of the letter's band: with singleHeight 20, "A" is
            // drawn at y 20 and "#" (i = 26) at y 540.
            float yPosition = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPosition, yPosition, paint);

            paint.reset();
        }
    }
}
