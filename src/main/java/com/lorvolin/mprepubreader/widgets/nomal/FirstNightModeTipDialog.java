/*
 * Full-screen tip dialog owned by a ReaderActivity with two choices: know simply closes it, while
 * goto_set opens NotitySettingActivity for a result and then closes. The activity field is filled
 * in onCreate, so onClick relies on the dialog having been created, which holds once its buttons
 * can be tapped.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ReaderActivity;
import com.lorvolin.mprepubreader.reader.notify.NotitySettingActivity;

public final class FirstNightModeTipDialog extends Dialog implements View.OnClickListener {
    private ReaderActivity activity;
    private Context context;

    public FirstNightModeTipDialog(ReaderActivity activity) {
        super(activity, R.style.Dialog_Fullscreen);
        this.context = activity;
    }

    @Override
    public final void onClick(View v) {
        int i = v.getId();
        switch(i) {
            case R.id.goto_set:
                Intent intent = new Intent(this.activity, NotitySettingActivity.class);
                // Request code 519 routes the settings result back to the ReaderActivity's
                // onActivityResult; NightModeChangeDialog starts the same screen with the same
                // code.
                this.activity.startActivityForResult(intent, 519);
                this.dismiss();
                return;
            case R.id.know:
                this.dismiss();
                return;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = ((ReaderActivity)this.context);
        FrameLayout layout = (FrameLayout) this.activity.getLayoutInflater().inflate(R.layout.toast_first_neight, null);
        this.setContentView(layout);
        TextView know = (TextView)layout.findViewById(R.id.know);
        TextView gotoSet = (TextView) layout.findViewById(R.id.goto_set);
        know.setOnClickListener(this);
        gotoSet.setOnClickListener(this);
    }
}
