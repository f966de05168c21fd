/*
 * Full-screen help dialog whose text depends on the type string passed in. onCreate inflates the
 * layout, sets this dialog as the click listener for the outer layout, help and confirm views, and
 * then fills the four help lines. The record type keeps the layout's own text. The paged-book type
 * shows one line and hides the other three. Any other type, null included, shows four confirm
 * lines.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

public final class HelpDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String helpType;
    private TextView help1, help2, help3, help4;
    private Resources resources;

    public HelpDialog(Context context, String type) {
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
        helpType = type;
        // Resources are captured once here so that onCreate can look up strings without going back
        // to the context.
        resources = context.getResources();
    }

    @Override
    public final void onClick(View v) {
        // Only taps on the outer layout or the confirm view dismiss the dialog; clicks on helps
        // and help_all reach the default branch and leave it open.
        switch (v.getId()) {
            case R.id.layoutview:
                this.dismiss();
                break;
            case R.id.quedings:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this.context).inflate(R.layout.showhelp_dialog, null);
        this.setContentView(view);
        findViewById(R.id.layoutview).setOnClickListener(this);
        findViewById(R.id.helps).setOnClickListener(this);
        findViewById(R.id.help_all).setOnClickListener(this);
        help1 = findViewById(R.id.help_1);
        help2 = findViewById(R.id.help_2);
        help3 = findViewById(R.id.help_3);
        help4 = findViewById(R.id.help_4);
        findViewById(R.id.quedings).setOnClickListener(this);
        // Returning here leaves help1 to help4 with whatever text and visibility the layout
        // declares.
        if ("showDialogforRecord".equals(helpType))
            return;
        // equals is called on the constant, so a null type falls through to the four-line confirm
        // text instead of throwing.
        if ("showpagerbook".equals(helpType)) {
            help1.setText(resources.getString(R.string.pagerbook_help));
            help2.setVisibility(View.GONE);
            help3.setVisibility(View.GONE);
            help4.setVisibility(View.GONE);
        } else {
            help1.setText(resources.getString(R.string.help_confirm1));
            help2.setText(resources.getString(R.string.help_confirm2));
            help3.setText(resources.getString(R.string.help_confirm3));
            help4.setText(resources.getString(R.string.help_confirm4));
        }
    }
}
