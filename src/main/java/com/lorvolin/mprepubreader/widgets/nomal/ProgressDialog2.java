/*
 * The app-update dialog, built from an UpdateInfo. It shows the title, description and button
 * labels. A forced update hides the cancel button and swallows the back key. The cancel and
 * confirm buttons use DialogButtonClickListener3 in modes 0 and 1; confirm calls cancelCallback
 * and then shows the progress views. The download code then drives updateProgress,
 * showDownloadFailed and setDescription. dismiss always calls dismissCallback before closing, so
 * the owner hears of every dismissal.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import app.audio.StringUtils2;
import update.UpdateInfo;

public final class ProgressDialog2 extends Dialog {

    public ProgressDialog2(Activity activity, UpdateInfo updateinfo)
    {
        super(activity, R.style.CustomDialog);
        context = activity;
        updateInfo = updateinfo;
    }

    public final void dismiss()
    {
        // Runs before super.dismiss on every path, including the cancel button.
        if(dismissCallback != null)
            dismissCallback.onDismissed();
        super.dismiss();
    }

    public final void setDescription(String s)
    {
        // descView is looked up again if onCreate has not set it yet.
        if(descView == null)
            descView = (TextView)findViewById(R.id.dialog_desc);
        // A null or empty description falls back to the down_update string.
        if(!TextUtils.isEmpty(s))
            descView.setText(s);
        else
            descView.setText(MPREpubReader.getInstance().getResources().getString(R.string.down_update));
    }

    public final void showDownloadFailed()
    {
        if(descView == null)
            descView = (TextView)findViewById(R.id.dialog_desc);
        descView.setText(MPREpubReader.getInstance().getResources().getString(R.string.down_fail));
    }

    public final void showProgress()
    {
        downloadText.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    public final void hideProgress()
    {
        downloadText.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the progress views and writes the value to both bar and label; 42 sets the bar to 42
     * and the text to "42%".
     */
    public final void updateProgress(int i)
    {
        downloadText.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(i);
        progressText.setText((new StringBuilder()).append(i).append("%").toString());
    }

    protected final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom, null));
        progressView = findViewById(R.id.progress_view);
        downloadText = findViewById(R.id.download_text);
        progressBar = (ProgressBar)findViewById(R.id.down_verson_progressBar);
        progressText = (TextView)findViewById(R.id.down_progress_text);
        // Same id as progressView, so progressLayout and progressView are one view; showProgress,
        // hideProgress and the confirm button all toggle it.
        progressLayout = findViewById(R.id.progress_view);
        cancelLayout = findViewById(R.id.dialog_layout_cacle);
        cancelButton = (TextView)findViewById(R.id.dialog_cacle);
        confirmButton = (TextView)findViewById(R.id.dialog_sure);
        titleView = (TextView)findViewById(R.id.dialog_title);
        // A forced update hides the cancel layout and relabels confirm to must_update; otherwise
        // both labels come from UpdateInfo.
        if(updateInfo != null && updateInfo.forceUpdate)
        {
            if(cancelLayout.getVisibility() == View.VISIBLE)
                cancelLayout.setVisibility(View.GONE);
            confirmButton.setText(R.string.must_update);
        } else
        if(updateInfo != null)
        {
            cancelButton.setText(updateInfo.cancelText);
            confirmButton.setText(updateInfo.confirmText);
        }
        descView = (TextView)findViewById(R.id.dialog_desc);
        // From here on updateInfo is read without a null check, and onKeyDown does the same, so
        // the dialog needs a non-null UpdateInfo.
        descView.setText(updateInfo.description);
        cancelButton.setOnClickListener(new DialogButtonClickListener3(this, 0));
        confirmButton.setOnClickListener(new DialogButtonClickListener3(this, 1));
        // An empty title hides the title view entirely rather than leaving a blank line.
        if(StringUtils2.isNotEmpty(updateInfo.title))
        {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(updateInfo.title);
        } else
        {
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        }
    }

    public final boolean onKeyDown(int i, KeyEvent keyevent)
    {
        // Key code 4 is KEYCODE_BACK; only during a forced update is it consumed, so back cannot
        // close the dialog.
        if(!updateInfo.forceUpdate || i != 4)
            return super.onKeyDown(i, keyevent);
        else
            return true;
    }

    private TextView cancelButton;
    private TextView confirmButton;
    Context context;
    /**
     * Called by the confirm button before the progress views appear.
     */
    public DownloadListener cancelCallback;
    private TextView descView;
    /**
     * Notified from dismiss just before the dialog closes.
     */
    public UpdateActionListener dismissCallback;
    View downloadText;
    private View cancelLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private View progressLayout;
    View progressView;
    private TextView titleView;
    UpdateInfo updateInfo;
}
