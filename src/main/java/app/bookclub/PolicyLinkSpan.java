/*
 * Clickable span for the links in the privacy dialog text. PrivacyDialog attaches type 0 to the
 * first link, type 1 to the second and type 2 to each. A click starts an activity from the stored
 * Context, and drawing only sets the color and removes the shadow layer.
 */
package app.bookclub;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.PrivacyWebActivity;
import com.lorvolin.mprepubreader.activity.TermOfServiceActivity;

// ClickableSpan used in the privacy-policy dialog text. Type 0 opens the terms
// of service, type 1 the privacy page in the app and any other type the privacy
// page in a browser; all types draw in the app's main color.
final class PolicyLinkSpan extends ClickableSpan {
    final Context context;
    public final int type;

    public PolicyLinkSpan(Context context, int type) {
        this.type = type;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        Context context = this.context;
        // Type 0 needs no URL. Type 1 passes the policy URL to PrivacyWebActivity as the "url"
        // extra. Any other type hands the same URL to ACTION_VIEW so another app can open it.
        switch (i) {
            case 0:
                context.startActivity(new Intent(context, TermOfServiceActivity.class));
                return;
            case 1:
                Intent intent = new Intent(context, PrivacyWebActivity.class);
                intent.putExtra("url", "http://www.reader.example/privacy_policy.html");
                context.startActivity(intent);
                return;
            default:
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.reader.example/privacy_policy.html")));
                return;
        }
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        // Because super.updateDrawState is not called, the framework's default link styling,
        // including the underline, is not applied. All three branches draw the same way.
        switch (this.type) {
            case 0:
                textPaint.setColor(this.context.getResources().getColor(R.color.app_main_color));
                textPaint.clearShadowLayer();
                return;
            case 1:
                textPaint.setColor(this.context.getResources().getColor(R.color.app_main_color));
                textPaint.clearShadowLayer();
                return;
            default:
                textPaint.setColor(this.context.getResources().getColor(R.color.app_main_color));
                textPaint.clearShadowLayer();
                return;
        }
    }
}
