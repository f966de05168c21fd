/*
 * Link span for the terms and privacy text. Action 0 opens the terms screen. Action 1 opens the
 * privacy web screen with the policy address as its "url" extra. Any other action sends the same
 * address to the system viewer through ACTION_VIEW.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lorvolin.mprepubreader.R;

final class PolicyClickableSpan extends ClickableSpan {
    public final int action;

    /**
     * Used both to start the linked screen and to resolve the link color.
     */
    final Context context;

    public PolicyClickableSpan(Context context, int action) {
        this.action = action;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                Intent termsIntent = new Intent(context, TermOfServiceActivity.class);
                context.startActivity(termsIntent);

                break;
            case 1:
                Intent privacyIntent = new Intent(context, PrivacyWebActivity.class);
                privacyIntent.putExtra("url", "http://www.bookapp.example/privacy_policy.html");
                context.startActivity(privacyIntent);

                break;
            default:
                // If no installed app handles the view intent, startActivity throws
                // ActivityNotFoundException.
                context.startActivity(new Intent("android.intent.action.VIEW", Uri
                            .parse("http://www.bookapp.example/privacy_policy.html")));
                break;
        }
    }

    /**
     * The superclass is not called, so the default link underline is not applied. Every action
     * only recolors the text to the app's main color and clears its shadow.
     */
    @Override
    public final void updateDrawState(TextPaint paint) {
        switch (action) {
            case 0:
                paint.setColor(this.context.getResources().getColor(R.color.app_main_color));

                paint.clearShadowLayer();

                break;
            case 1:
                paint.setColor(this.context.getResources().getColor(R.color.app_main_color));

                paint.clearShadowLayer();

                break;
            default:
                paint.setColor(this.context.getResources().getColor(R.color.app_main_color));

                paint.clearShadowLayer();

                break;
        }
    }
}
