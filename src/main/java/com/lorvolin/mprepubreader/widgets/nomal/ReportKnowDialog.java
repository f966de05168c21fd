/*
 * Full-screen explanation dialog opened from ReportDialog's help button. It inflates
 * report_message_view and keeps only the back button and the title on its title bar. The back
 * button closes the dialog through a DismissClickListener of type 1.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

public final class ReportKnowDialog extends Dialog {
    private Context context;

    public ReportKnowDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The context is cast to Activity to reach its layout inflater. Any other kind of context
        // throws ClassCastException when the dialog is first shown.
        LinearLayout rootView = (LinearLayout) ((Activity) this.context).getLayoutInflater().inflate(R.layout.report_message_view, (ViewGroup) null);
        setContentView(rootView);
        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(R.id.title_dialog_view);
        // The title bar shows only the back button and the title text.
        titleBarView.findViewById(R.id.titlebar_mid_img).setVisibility(View.GONE);
        titleBarView.findViewById(R.id.titlebar_right_img).setVisibility(View.GONE);
        titleBarView.getRightText().setVisibility(View.GONE);
        ((TextView) titleBarView.findViewById(R.id.titlebar_text)).setText(R.string.report_know);
        titleBarView.findViewById(R.id.titlebar_back).setOnClickListener(new DismissClickListener(this, 1));
    }
}
