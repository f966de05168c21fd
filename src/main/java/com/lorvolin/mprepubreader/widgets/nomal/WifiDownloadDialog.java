/*
 * Full-screen dialog that inflates the wifi_download_book layout and closes when its delete_dialog
 * view is tapped. The context passed in must be an Activity, since onCreate casts it to inflate
 * the layout.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import viewutil.DisplayUtils;

public final class WifiDownloadDialog extends Dialog implements View.OnClickListener {
    private Context context;

    public WifiDownloadDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
        int width = DisplayUtils.getScreenWidth(MPREpubReader.getInstance());
        int height = DisplayUtils.getScreenHeight(MPREpubReader.getInstance());
        int size = Math.min(width, height) / 4 * 4 / 3;
    }

    @Override
    public final void onClick(View v) {
        // Only delete_dialog is registered, so every click that arrives here dismisses.
        this.dismiss();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(((FrameLayout) ((Activity) this.context).getLayoutInflater().inflate(R.layout.wifi_download_book, null)));
        ((TextView) this.findViewById(R.id.delete_dialog)).setOnClickListener(this);
    }
}
