/*
 * Screen offering another login route: a title bar with a back button and one entry that opens
 * NanFangLoginActivity. It registers itself with the MPREpubReader application in onCreate and
 * removes itself in onDestroy, so each registration is paired with the end of the activity's
 * lifecycle.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.pay.packet.StatusBarUtils;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

public class OtherLoginActivity extends Activity implements View.OnClickListener {

    private TitleBarView titleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_login);
        StatusBarUtils.setStatusBar(OtherLoginActivity.this);
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setup(View.VISIBLE, View.GONE, View.GONE, getString(R.string.other_login));
        titleBarView.getBackButton().setOnClickListener(this);
        ((TextView) findViewById(R.id.nanfang_login)).setOnClickListener(this);
        // Paired with removeActivity in onDestroy; dropping either call would leave the
        // application's record of this activity unbalanced.
        MPREpubReader.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MPREpubReader.getInstance().removeActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.nanfang_login:
                Intent loginIntent = new Intent(this, NanFangLoginActivity.class);
                startActivity(loginIntent);
                break;
        }
    }

}
