/*
 * Extends TextView to shorten its text to the max line count, placing an ellipsis string at the
 * start, end or middle according to the ellipsize setting. onTextChanged keeps the untruncated
 * text and marks it dirty. The next onDraw measures that text with a StaticLayout matching the
 * view's width, padding and line spacing, trims it, writes the result back with setText and clears
 * the dirty flag. settingText brackets that internal setText so that the trimmed text is not
 * recorded as the full text.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.graphics.Canvas;
import android.support.mdroid.cache.CacheDirectoryUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * @category 自定义文本处理缩略显示
 */

public class EllipsizingTextView extends TextView {

    private boolean ellipsized;
    private boolean settingText;
    private boolean needsEllipsize = true;
    /**
     * Because this field is static, all instances share it, and each constructor reloads it from
     * the ellipsis resource.
     */
    private static String ellipsisText;
    private String fullText;
    private float lineSpacingMultiplier = 1.0F;
    private float lineSpacingExtra = 0.0F;
    private final ArrayList listeners = new ArrayList();

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ellipsisText = context.getString(R.string.ellipsis);
    }

    /**
     * Text width is the view width minus horizontal padding, and line spacing comes from
     * setLineSpacing, so the counted lines match what the view renders.
     */
    private StaticLayout createLayout(String text) {

        @SuppressWarnings("deprecation")
        StaticLayout layout = new StaticLayout(text, getPaint(), getWidth()
                - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
                lineSpacingExtra, false);
        return layout;
    }

    // 通过反射读取TextView的最大行数，未按行数限制时返回-1
    @Override
    public final int getMaxLines() {

        // If any reflection step throws one of the caught exceptions, the result stays -1 and
        // onDraw skips trimming. LINES is static, so getInt ignores the instance passed.
        int RESULT = -1;
        try {
            Field maxModeField = TextView.class.getDeclaredField("mMaxMode");
            maxModeField.setAccessible(true);
            int maxMode = maxModeField.getInt(this);

            Field maximumField = TextView.class.getDeclaredField("mMaximum");
            maximumField.setAccessible(true);
            int maxLines = maximumField.getInt(this);

            Field LINESField = TextView.class.getDeclaredField("LINES");
            LINESField.setAccessible(true);
            int LINES = LINESField.getInt(this);
            if (maxMode == LINES) {
                RESULT = maxLines;
            } else {
                RESULT = -1;
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return RESULT;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (needsEllipsize) {

            boolean wasEllipsized = false;
            int maxLines = getMaxLines();

            String text = fullText;

            if (maxLines != -1) {
                StaticLayout layout = createLayout(text);
                int lines = layout.getLineCount();
                if (lines > maxLines) {
                    if (getEllipsize() == TextUtils.TruncateAt.START) {
                        int index = layout.getLineStart(lines - maxLines - 1);
                        text = fullText.substring(index).trim();

                        while (createLayout(ellipsisText + text).getLineCount() > maxLines) {
                            int pos = text.indexOf(' ');
                            if (pos == -1) {
                                text = text.substring(1);
                            } else {
                                text = text.substring(pos + 1);
                            }
                        }
                        text = ellipsisText + text;

                    } else if (getEllipsize() == TextUtils.TruncateAt.END) {
                        // END keeps the first maxLines lines, then cuts back to the last newline,
                        // or one character at a time, until text plus ellipsis fits.
                        int index = layout.getLineEnd(maxLines - 1);
                        text = this.fullText.substring(0, index).trim();

                        while ((createLayout(text + ellipsisText).getLineCount() > maxLines)) {
                            int pos = text.lastIndexOf('\n');
                            if (pos == -1) {
                                text = text.substring(0, text.length() - 1);
                            } else {
                                text = text.substring(0, pos);
                            }
                        }
                        text = text + ellipsisText;

                    } else if (getEllipsize() == TextUtils.TruncateAt.MIDDLE) {
                        // MIDDLE: indexEnd is the full length minus the head length plus 1. With
                        // 100 characters and indexStart 40, indexEnd is 61, so the tail is
                        // characters 61 to 99. The loop alternates between trimming a word off the
                        // tail's front and one off the head's back.
                        int indexStart = layout.getLineEnd(maxLines / 2);
                        int indexEnd = layout.getLineEnd(lines - 1) - indexStart + 1;
                        String startText = fullText.substring(0, indexStart)
                                .trim();
                        String endText = fullText.substring(indexEnd)
                                .trim();
                        boolean appendToEnd = false;

                        while (createLayout(startText + ellipsisText + endText)
                                .getLineCount() > maxLines) {
                            if (!appendToEnd) {
                                int pos = endText.indexOf(' ');
                                if (pos == -1) {
                                    endText = endText.substring(1);
                                } else {
                                    endText = endText.substring(pos + 1);
                                }
                                appendToEnd = true;
                            } else {
                                int pos = startText.lastIndexOf(' ');
                                if (pos == -1) {
                                    startText = startText.substring(0,
                                            startText.length() - 1);
                                } else {
                                    startText = startText.substring(0, pos);
                                }
                                appendToEnd = false;
                            }
                        }

                        text = startText + ellipsisText + endText;
                    }
                    wasEllipsized = true;
                }
            }
            // An unchanged text skips setText and the relayout it would cause; the finally block
            // resets settingText even if setText throws.
            if (!text.equals(this.getText())) {
                settingText = true;
                try {
                    setText(text);
                } finally {
                    settingText = false;
                }
            }

            // Later draws reuse the trimmed text until onTextChanged marks it dirty again.
            needsEllipsize = false;
            if (wasEllipsized != ellipsized) {
                ellipsized = wasEllipsized;
                Iterator iterator = listeners.iterator();
                if (iterator.hasNext()) {
                    CacheDirectoryUtils.checkIsNull(iterator.next());
                    throw null;
                }
            }

        }
        super.onDraw(canvas);
    }

    @Override
    protected final void onTextChanged(CharSequence charSequence, int start, int before, int after) {

        super.onTextChanged(charSequence, start, before, after);
        if (!settingText) {
            needsEllipsize = true;
            // Only changes from outside the view replace fullText; during the internal setText the
            // flag is set.
            fullText = charSequence.toString();

        }
    }

    @Override
    public final void setLineSpacing(float add, float mult) {
        // The spacing is stored so that createLayout measures lines the same way the view draws
        // them.
        this.lineSpacingMultiplier = mult;
        this.lineSpacingExtra = add;
        super.setLineSpacing(add, mult);

    }

}
