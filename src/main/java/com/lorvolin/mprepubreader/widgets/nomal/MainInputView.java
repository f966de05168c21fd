package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.BookClubEntity;

/**
 * The comment input bar at the bottom of MainActivity: one text field and a send button. The text
 * is handed to the listener, which posts it as a comment or a reply.
 */
public class MainInputView extends LinearLayout implements View.OnClickListener {
    private final EditText input;
    private OnPageActionListener listener;

    public MainInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        input = new EditText(context);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        Button send = new Button(context);
        send.setText(android.R.string.ok);
        send.setOnClickListener(this);
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public final void setInputListener(OnPageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        String text = input.getText().toString().trim();
        // Blank comments are not sent.
        if (!TextUtils.isEmpty(text) && listener != null) {
            listener.onResult(text);
        }
    }

    public final void clearInput() {
        input.setText("");
        input.setHint(null);
    }

    /**
     * Shows the bar; a reply to a comment (position != -1) gets the hint "reply:name", as in the
     * other comment screens.
     */
    public final void showReplyHint(int position, BookClubEntity item) {
        if (position != -1 && position < item.commentList.size()) {
            input.setHint(getResources().getString(R.string.replay) + ":" + item.commentList.get(position).commentUsername);
        } else {
            input.setHint("");
        }
        setVisibility(VISIBLE);
        input.requestFocus();
    }

    /**
     * True when the touch falls outside this bar (MainActivity then hides it).
     */
    public final boolean isTouchOutside(MotionEvent ev) {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        return !rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }
}
