/*
 * A full-screen popup for typing a comment, with an edit box and a send button. The constructor
 * inflates the layout and makes the window focusable so the EditText can take input. It attaches
 * DialogButtonClickListener to the outer layout (type 0) and to the send view (type 1); both
 * listeners get this window, so they can reach sendListener and getText. showAtLocation opens the
 * keyboard after showing, and dismiss hides it before closing. applyNightMode only switches to
 * dark colours.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import viewutil.DisplayUtils;

public final class CommentInputWindow extends PopupWindow {

    private Context context;

    private RelativeLayout windowLayout;
    private RelativeLayout editorLayout;
    private EditText editText;
    private TextView sendView;

    /**
     * Package-private so that listeners in this package can reach it. It is null until
     * setSendListener is called.
     */
    ActionCallback sendListener;

    public CommentInputWindow(Activity context) {
        super();
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        final View layoutInputwindow = inflater.inflate(R.layout.text_window_layout, null);
        this.windowLayout = layoutInputwindow.findViewById(R.id.rl_text_window);
        this.editorLayout = layoutInputwindow.findViewById(R.id.rl_text_editor);
        this.editText = layoutInputwindow.findViewById(R.id.et_text_window_edit);
        this.sendView = layoutInputwindow.findViewById(R.id.tv_text_window_send);
        this.setContentView(layoutInputwindow);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        this.setFocusable(true);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // The resize mode lets the window shrink when the soft keyboard opens.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setAnimationStyle(R.style.bottom_popWindow_animation);
        // 设置按钮的点击事件
        this.windowLayout.setOnClickListener(new DialogButtonClickListener(this, 0));
        this.sendView.setOnClickListener(new DialogButtonClickListener(this, 1));

    }

    public String getText() {
        return this.editText.getText().toString();
    }

    /**
     * Restores the default book-comment hint after setHint has changed it, and clears the typed
     * text.
     */
    public void resetText() {
        this.editText.setHint(this.context.getString(R.string.default_text_window_hint_book_comment));
        this.editText.setText("");

    }

    public void setHint(String hint) {
        this.editText.setHint(hint);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before super.dismiss, while windowLayout is still attached.
        DisplayUtils.hideKeyboard(this.windowLayout);
        super.dismiss();
    }

    public void setSendListener(ActionCallback listener) {
        this.sendListener = listener;
    }

    /**
     * Passing false changes nothing, so it does not bring back day colours after a night call.
     */
    public void applyNightMode(boolean nightMode) {
        if (!nightMode) {
            return;
        }
        this.editorLayout.setBackgroundColor(Color.BLACK);
        // The drawable comes from the application's resources, not from the context passed to the
        // constructor.
        Drawable drawable = MPREpubReader.getInstance().getResources().getDrawable(R.drawable.text_window_night_shape);
        this.editText.setBackground(drawable);
        this.editText.setHintTextColor(Color.rgb(136, 136, 137));
        this.editText.setTextColor(Color.rgb(136, 136, 137));
        this.sendView.setTextColor(Color.rgb(63, 112, 158));
    }

    /**
     * Unlike resetText, this keeps whatever hint is currently set.
     */
    public void clearText() {
        this.editText.setText("");
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The keyboard is requested only after the focusable window has been shown.
        DisplayUtils.showKeyboard();
    }

}
