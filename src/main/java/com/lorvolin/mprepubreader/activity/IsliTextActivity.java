/*
 * Shows the text of a note passed as the "noteEntity" extra and turns its links into in-app
 * clickable spans. The "isli" and "license" extras are kept in fields. The back button and the
 * more layout go to IsliTextClickListener with codes 0 and 1.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.pay.packet.StatusBarUtils;

import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;
import com.lorvolin.mprepubreader.widgets.nomal.UrlClickableSpan;

public class IsliTextActivity extends Activity {
    private TextView textView;
    private TitleBarView titleBar;
    LicenseEntity license;
    NoteMarkEntity mark;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.text_isli_layout);
        StatusBarUtils.setStatusBar(this);

        this.titleBar = (TitleBarView) this.findViewById(R.id.title_bar);
        this.titleBar.setup(View.VISIBLE, View.GONE, View.GONE, "");
        this.titleBar.getBackButton().setOnClickListener(new IsliTextClickListener(this, 0));

        this.textView = (TextView) this.findViewById(R.id.text);

        RelativeLayout isliTextRef = (RelativeLayout) this.findViewById(R.id.isli_more_layout);
        isliTextRef.setOnClickListener(new IsliTextClickListener(this, 1));

        Intent data = this.getIntent();
        this.mark = (NoteMarkEntity) data.getSerializableExtra("isli");
        this.license = (LicenseEntity) data.getSerializableExtra("license");
        NotesEntity note = (NotesEntity) data.getSerializableExtra("noteEntity");
        // The text has to be set first so the TextView can report its URL spans.
        this.textView.setText(note.note_text_content);
        // replace the default URL spans with clickable in-app spans
        if(this.textView.getText() instanceof Spannable) {
            URLSpan[] spans = textView.getUrls();
            Spannable MemberInfoTxt = (Spannable) this.textView.getText();
            // The builder copies the text, then clearSpans drops every span, formatting included,
            // so only the new link spans remain.
            SpannableStringBuilder ssBuilder =new SpannableStringBuilder(this.textView.getText());
            ssBuilder.clearSpans();
            for(URLSpan span :spans) {
                // Offsets come from the original text, since the builder's spans are gone. A link
                // covering 4 to 20 gets its UrlClickableSpan at 4 to 20, and text inserted at
                // either edge does not extend it.
                ssBuilder.setSpan((Object)new UrlClickableSpan(this, span.getURL()),MemberInfoTxt.getSpanStart((Object)span),MemberInfoTxt.getSpanEnd((Object)span),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            this.textView.setText(ssBuilder);
        }
    }

}
