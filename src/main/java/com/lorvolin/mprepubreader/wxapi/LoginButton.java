package com.lorvolin.mprepubreader.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import weibo.SsoHandler;
import weibo.WeiboAuthInfo;
import weibo.WeiboAuthListener;

/**
 * Button that starts a login through an SsoHandler when clicked. The handler is created on the
 * first click and reused for later clicks and activity results.
 */
public class LoginButton extends Button implements View.OnClickListener {
    private Context activityContext;
    private WeiboAuthInfo authInfo;
    private SsoHandler loginHandler;
    private WeiboAuthListener callback;

    public LoginButton(Context context, AttributeSet paramAttributeSet) {
        this(context, paramAttributeSet, 0);
    }

    public LoginButton(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        // Kept for the cast to Activity in onClick, so the button must be inflated with an
        // Activity context.
        this.activityContext = paramContext;
        setOnClickListener(this);
    }

    /**
     * Forward from the host Activity's onActivityResult. It is ignored until a click has created
     * the handler.
     */
    public final void onAuthResult(int paramInt1, int paramInt2, Intent paramIntent) {
        if (this.loginHandler != null) {
            this.loginHandler.authorizeCallBack(paramInt1, paramInt2, paramIntent);
        }
    }

    public final void setAuthInfo(WeiboAuthInfo paramIMpcActivityCallBack, WeiboAuthListener paramDataCallback) {
        this.authInfo = paramIMpcActivityCallBack;
        this.callback = paramDataCallback;
    }

    @Override
    public final void onClick(View paramView) {
        // Clicks do nothing until setAuthInfo has supplied authInfo. After the first click the
        // handler keeps that authInfo, while callback is read again on every click.
        if ((this.loginHandler == null) && (this.authInfo != null)) {
            this.loginHandler = new SsoHandler((Activity) this.activityContext, this.authInfo);
        }
        if (this.loginHandler != null) {
            this.loginHandler.authorize(this.callback);
        }
    }
}
