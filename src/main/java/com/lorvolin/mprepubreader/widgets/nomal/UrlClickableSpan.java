/*
 * A clickable text span that opens its URL in WebViewBrowseActivity, passed as the "url" extra. A
 * null or empty URL makes the click do nothing.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lorvolin.mprepubreader.activity.WebViewBrowseActivity;

public final class UrlClickableSpan extends ClickableSpan {

    public UrlClickableSpan(Context ctx, String url)
    {
        this.context = ctx;
        this.url = url;
    }

    public final void onClick(View view)
    {
        if(!TextUtils.isEmpty(this.url))
        {
            // The given context starts the activity, so it must be able to launch one.
            Intent intent = new Intent(context, WebViewBrowseActivity.class);
            intent.putExtra("url", this.url);
            context.startActivity(intent);
        }
    }

    private Context context;
    private String url;
}
