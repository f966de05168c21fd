/*
 * Shows a static page with a title bar whose only visible control, the back button, is handled by
 * MultiActionClickListener with code 14.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.pay.packet.StatusBarUtils;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

public class IsLIIntroduceActivity extends Activity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isli_introduce);
        StatusBarUtils.setStatusBar(this);
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        // Back is shown; the middle and right controls are hidden.
        titleBarView.setup(View.VISIBLE, View.GONE, View.GONE, getString(R.string.isli_kown));
        titleBarView.getBackButton().setOnClickListener(new MultiActionClickListener(this, 14));
    }
}
