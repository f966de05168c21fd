/*
 * A full-screen dialog for choosing a quantity from 1 to 20 with minus and plus buttons. The plus
 * button is also capped by stockLimit unless that limit is -1. The confirm button broadcasts the
 * edit's text as extra "booksize" on action "com.updatedata.booksize" and then closes the dialog,
 * while cancel and the root view just close it. onCreate binds every view, so show must have run
 * before onClick, clampAndSet or setTextSilently touch bookSizeEdit.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

import app.util.ToastUtils;

public final class BookSizeDialog extends Dialog implements View.OnClickListener {
    EditText bookSizeEdit;
    /**
     * A single watcher instance is kept so that the same object can be removed and re-added around
     * programmatic text changes.
     */
    TextWatcher textWatcher = new InputWatcher(this, 2);
    /**
     * A value of -1 turns off the stock check in the plus branch of onClick.
     */
    int stockLimit;
    private Context context;
    private Intent broadcastIntent;
    private TextView replaceView;
    private TextView addView;
    private String initialSize;

    public BookSizeDialog(Context context, int maxStock) {
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
        this.stockLimit = maxStock;
    }

    /**
     * Only out-of-range counts change the text: a count of 1 or less becomes "1", a count of 20 or
     * more becomes "20", and counts from 2 to 19 are left as typed. The watcher is removed first
     * so the new text does not re-enter it, and setTextSilently registers it again. For example, a
     * count of 25 sets "20" with the cursor at the end.
     */
    static void clampAndSet(BookSizeDialog dialog, int count) {
        if (count <= 1) {
            dialog.bookSizeEdit.removeTextChangedListener(dialog.textWatcher);
            dialog.setTextSilently("1");
        } else if (count >= 20) {
            dialog.bookSizeEdit.removeTextChangedListener(dialog.textWatcher);
            dialog.setTextSilently("20");
        }
    }

    /**
     * Ends by re-registering textWatcher, so a caller must remove it first, as clampAndSet does.
     */
    final void setTextSilently(String text) {
        bookSizeEdit.setText(text);
        bookSizeEdit.setSelection(text.length());
        bookSizeEdit.addTextChangedListener(textWatcher);
    }

    public final void setInitialSize(String value) {
        this.initialSize = value;
    }

    @Override
    public final void onClick(View v) {
        String currentSize;
        int sizeValue;
        switch (v.getId()) {
            case R.id.cancle:
            case R.id.rootviews:
                dismiss();
                break;
            // Empty text counts as "2", so pressing minus on it gives 1. "5" becomes "4" with both
            // buttons normal; "2" becomes "1" and the minus button turns grey; "1" gives 0, which
            // leaves the text as it is and shows the min_buy_size toast.
            case R.id.replace:
                currentSize = bookSizeEdit.getText().toString();
                if (TextUtils.isEmpty(currentSize)) {
                    bookSizeEdit.setText("2");
                    currentSize = "2";
                }
                sizeValue = Integer.valueOf(currentSize).intValue() - 1;
                if (sizeValue <= 1) {
                    if (sizeValue != 1) {
                        ToastUtils.show(R.string.min_buy_size, 0);
                    } else {
                        bookSizeEdit.setText("1");
                        replaceView.setBackgroundResource(R.drawable.gray_order_operator_shape);
                        addView.setBackgroundResource(R.drawable.base_order_operator_shape);
                    }
                } else {
                    bookSizeEdit.setText("" + sizeValue);
                    replaceView.setBackgroundResource(R.drawable.base_order_operator_shape);
                    addView.setBackgroundResource(R.drawable.base_order_operator_shape);
                    bookSizeEdit.setBackgroundResource(R.drawable.base_order_operator_shape);
                }
                bookSizeEdit.setSelection(bookSizeEdit.getText().toString().length());
                break;
            // Empty text counts as "0", so pressing plus on it gives 1. The stock check runs
            // before the cap of 20. With stockLimit 3 and "3", the sum 4 turns the edit red and
            // shows not_stock, and break skips the cursor move. With no limit, "19" becomes "20"
            // and greys plus; "20" gives 21, which resets the text to "20", turns it red and shows
            // max_buy_size.
            case R.id.add:
                currentSize = bookSizeEdit.getText().toString();
                if (TextUtils.isEmpty(currentSize)) {
                    bookSizeEdit.setText("0");
                    currentSize = "0";
                }
                sizeValue = Integer.valueOf(currentSize).intValue() + 1;
                if (-1 != stockLimit && sizeValue > stockLimit) {
                    bookSizeEdit.setBackgroundResource(R.drawable.red_order_operator_shape);
                    ToastUtils.show(R.string.not_stock, 0);
                    break;
                } else if (sizeValue >= 20) {
                    bookSizeEdit.setText("20");
                    if (sizeValue == 20) {
                        addView.setBackgroundResource(R.drawable.gray_order_operator_shape);
                        replaceView.setBackgroundResource(R.drawable.base_order_operator_shape);
                    } else {
                        bookSizeEdit.setBackgroundResource(R.drawable.red_order_operator_shape);
                        ToastUtils.show(R.string.max_buy_size, 0);
                    }
                } else {
                    bookSizeEdit.setText("" + sizeValue);
                    replaceView.setBackgroundResource(R.drawable.base_order_operator_shape);
                }
                bookSizeEdit.setSelection(bookSizeEdit.getText().toString().length());
                break;
            // Empty text sends no broadcast, but the dialog still closes. The intent is created on
            // first use and reused, and its extra is overwritten each time.
            case R.id.ensures:
                currentSize = bookSizeEdit.getText().toString();
                if (!TextUtils.isEmpty(currentSize)) {
                    if (broadcastIntent == null) {
                        broadcastIntent = new Intent("com.updatedata.booksize");
                    }
                    broadcastIntent.putExtra("booksize", currentSize);
                    context.sendBroadcast(broadcastIntent);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 is WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, so the window resizes when
        // the keyboard opens.
        getWindow().setSoftInputMode(16);
        View view = LayoutInflater.from(context).inflate(R.layout.pager_buy_sizeedit, null);
        setContentView(view);
        replaceView = (TextView) findViewById(R.id.replace);
        replaceView.setOnClickListener(this);
        addView = (TextView) findViewById(R.id.add);
        addView.setOnClickListener(this);
        bookSizeEdit = (EditText) findViewById(R.id.booksize_edit);
        findViewById(R.id.cancle).setOnClickListener(this);
        findViewById(R.id.ensures).setOnClickListener(this);
        findViewById(R.id.rootviews).setOnClickListener(this);
        // Giving content_view a listener makes it consume taps, and onClick's default case ignores
        // them. Only taps outside the content reach rootviews and close the dialog.
        findViewById(R.id.content_view).setOnClickListener(this);
        bookSizeEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public final void show() {
        super.show();
        // This runs after super.show because the first show calls onCreate, which is what binds
        // bookSizeEdit. A null initialSize leaves the field unchanged.
        if (initialSize != null) {

            bookSizeEdit.setText(initialSize);
            bookSizeEdit.setSelection(initialSize.length());
        }
    }
}
