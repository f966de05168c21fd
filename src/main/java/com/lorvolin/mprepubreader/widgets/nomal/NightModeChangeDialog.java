/*
 * Full-screen dialog for a ReaderActivity whose texts are picked by mode, with a rotating image
 * that animates while the window has focus. Each of the three tappable views sets tipShown, stops
 * the animation and dismisses: notice2 keeps the flag true, goto_set opens NotitySettingActivity
 * for a result, and know turns off the every-day automatic night mode preference. setMode must be
 * called before the dialog is first created, since onCreate reads mode once.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ReaderActivity;
import com.lorvolin.mprepubreader.reader.notify.NotitySettingActivity;

import app.settings.AppPrefs;

public final class NightModeChangeDialog extends Dialog implements View.OnClickListener {
    private FrameLayout root;
    private LinearLayout actionBar;
    private ImageView rotateView;
    private Animation rotateAnimation;
    private TextView know;
    ReaderActivity activity;
    private TextView noticeTitle;
    private TextView noticeBody;
    private Context context;
    /**
     * Mode 4 selects the close texts and the delete_btn_neight background; any other value selects
     * the open texts and delete_btn.
     */
    int mode;
    /**
     * Starts true; notice2 leaves it true, goto_set and know set it false, and afterDismiss
     * restores it.
     */
    boolean tipShown = true;

    public NightModeChangeDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    // ReaderActivity reuses one dialog for every switch, so the next one starts with the tip shown.
    final void afterDismiss() {
        this.tipShown = true;
    }

    @Override
    public final void onClick(View v) {
        int i = v.getId();
        switch(i) {
            case R.id.notice2:
                this.tipShown = true;
                break;

            case R.id.goto_set:
                this.tipShown = false;
                Intent intent = new Intent(this.activity, NotitySettingActivity.class);
                this.activity.startActivityForResult(intent, 519);
                break;
            case R.id.know:
                this.tipShown = false;
                AppPrefs.getSingleton().getClass();
                // Choosing know also turns the every-day automatic night mode setting off, not
                // just the dialog.
                AppPrefs.setAutoNightModeEveryDay(false);
                break;
        }

        // Clearing first makes the image stop rotating when the dialog closes.
        this.rotateView.clearAnimation();
        this.dismiss();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = ((ReaderActivity) this.context);
        this.root = ((FrameLayout) this.activity.getLayoutInflater().inflate(R.layout.toast_change_neightmode, null));
        this.setContentView(this.root);
        this.actionBar = (LinearLayout)this.root.findViewById(R.id.actionview);
        this.know = (TextView)this.root.findViewById(R.id.know);
        TextView goto_set = (TextView) this.root.findViewById(R.id.goto_set);
        this.noticeTitle = (TextView)this.root.findViewById(R.id.notice1);
        this.noticeBody = (TextView)this.root.findViewById(R.id.notice2);
        this.rotateView = (ImageView) this.root.findViewById(R.id.rotate);
        this.know.setOnClickListener(this);
        goto_set.setOnClickListener(this);
        this.noticeBody.setOnClickListener(this);
        if(this.mode != 4) {
            this.noticeTitle.setText(R.string.neightmode_open);
            this.noticeBody.setText(R.string.neightmode_open_click);
            this.know.setText(R.string.neightmode_open_cancle);
            this.actionBar.setBackgroundResource(R.drawable.delete_btn);
        }
        else {
            this.noticeTitle.setText(R.string.neightmode_close);
            this.noticeBody.setText(R.string.neightmode_close_click);
            this.know.setText(R.string.neightmode_close_cancle);
            this.actionBar.setBackgroundResource(R.drawable.delete_btn_neight);
        }

        // The animation is loaded anew on each create, its duration forced to 3000 ms whatever the
        // resource says, and its events go to an AnimationDispatcher of kind 1.
        this.rotateAnimation = AnimationUtils.loadAnimation(this.context, R.anim.timer_rotate);
        this.rotateAnimation.setDuration(3000);
        this.rotateAnimation.setAnimationListener(new AnimationDispatcher(this, 1));
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The rotation starts each time the window gains focus, so it begins only once the dialog
        // is on screen and restarts after focus returns.
        if(hasFocus) {
            this.rotateView.startAnimation(this.rotateAnimation);
        }
    }
}
