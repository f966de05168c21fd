/*
 * Full-screen consent dialog; agreeing in it triggers the application's init call. onCreate
 * appends two clickable links to the body text and wires the cancel and agree buttons to
 * PrivacyButtonListener. That listener reads the listener and prefsEditor fields stored here.
 */
package app.bookclub;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

// Privacy-consent dialog. Stores the SharedPreferences Editor and a PrivacyAgreeListener
// callback; the cancel and agree buttons in onCreate are handled by two
// PrivacyButtonListener instances.
public final class PrivacyDialog extends Dialog {
    /**
     * Package-private so PrivacyButtonListener can read it. It may stay null, and the agree path
     * checks for that.
     */
    PrivacyAgreeListener listener;
    /**
     * Assigned by the caller, not in this class; PrivacyButtonListener writes "isAgreePrivacy"
     * through it.
     */
    public SharedPreferences.Editor prefsEditor;

    private Context context;

    public PrivacyDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
    }

    public final void setListener(PrivacyAgreeListener listener) {
        this.listener = listener;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.show_privacy_dialog);
        TextView textView = (TextView) findViewById(R.id.privacy_text_content);
        // Without LinkMovementMethod, the TextView would not pass clicks to the ClickableSpan
        // objects in the appended text.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.append(buildLinkText(this.context, "《用户协议》"));
        textView.append(buildLinkText(this.context, "《隐私政策》"));
        findViewById(R.id.privacy_cancel).setOnClickListener(new PrivacyButtonListener(this, 0));
        findViewById(R.id.privacy_enter).setOnClickListener(new PrivacyButtonListener(this, 1));
    }

    /**
     * An empty string returns a plain SpannableString with no span. Otherwise the span covers the
     * first 6 characters. Both link texts used here are exactly 6 characters long, so each is
     * fully clickable. A 4-character text would get length 3 and leave its last character plain.
     */
    private static SpannableString buildLinkText(Context context, String linkText) {
        if (TextUtils.isEmpty(linkText) || linkText.length() <= 0) {
            return new SpannableString(linkText);
        }
        SpannableString spannableString = new SpannableString(linkText);
        int length = 6;
        if (length > linkText.length()) {
            length = linkText.length() - 1;
        }
        if (linkText.equals("《用户协议》")) {
            spannableString.setSpan(new PolicyLinkSpan(context, 0), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (linkText.equals("《隐私政策》")) {
            spannableString.setSpan(new PolicyLinkSpan(context, 1), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        spannableString.setSpan(new PolicyLinkSpan(context, 2), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

}
