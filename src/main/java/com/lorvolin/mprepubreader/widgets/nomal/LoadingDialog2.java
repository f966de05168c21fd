/*
 * A full-screen loading dialog inflates its layout in onCreate and sets the constructor's message
 * as its text. The context must be an Activity, since its inflater is used. setLoadingBackground
 * has no effect before onCreate, because contentView is still null then.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

public final class LoadingDialog2 extends Dialog {
    private View contentView = null;
    private Context context;
    private String message;

    public LoadingDialog2(Context context, String msg) {
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
        this.message = msg;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.contentView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.openbook_loading_view, null);
        ((TextView) this.contentView.findViewById(R.id.text)).setText(this.message);
        setContentView(this.contentView);
    }

    public final void setLoadingBackground(int bgResId) {
        if (this.contentView != null) {
            this.contentView.setBackgroundResource(bgResId);
        }
    }
}
