package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import app.settings.AppPrefs;

import com.lorvolin.epubreader.entity.NoteMarkEntity;

import viewutil.DisplayUtils;

final class ShowIsliClickListener implements View.OnClickListener {
    public final int action;
    final ShowIsliActivity activity;

    public ShowIsliClickListener(ShowIsliActivity showIsliActivity, int i) {
        this.action = i;
        this.activity = showIsliActivity;
    }

    @Override
    public final void onClick(View view) {
        // The action chosen at construction picks the branch: 0 closes the screen, 1 opens the
        // ISLI target and others dismiss the guide.
        ShowIsliActivity showIsliActivity = this.activity;
        switch (this.action) {
            case 0:
                showIsliActivity.finish();
                return;
            case 1:
                // Clicks within 1000 ms of the last one are ignored.
                if (!DisplayUtils.isFastClick(1000L)) {
                    Intent intent;
                    // From source 3 a new ISLI note mark is built from the current one's fields
                    // and opened in the reader; other sources list all targets.
                    if (showIsliActivity.from == 3) {
                        NoteMarkEntity noteMark = new NoteMarkEntity();
                        noteMark.noteSrcType = "ISLI";
                        noteMark.isliId = showIsliActivity.noteMark.isliId;
                        noteMark.isliCode = showIsliActivity.noteMark.isliCode;
                        noteMark.text = showIsliActivity.noteMark.text;
                        noteMark.isliEditorName = showIsliActivity.noteMark.isliEditorName;
                        noteMark.isliEditorText = showIsliActivity.noteMark.isliEditorText;
                        noteMark.isliEditorUrl = showIsliActivity.noteMark.isliEditorUrl;
                        intent = new Intent(showIsliActivity, ReaderIsliActivity.class);
                        intent.putExtra("bookinfo", showIsliActivity.savedLicense);
                        intent.putExtra("noteMark", (Parcelable) noteMark);
                        showIsliActivity.startActivity(intent);
                        return;
                    }
                    intent = new Intent(showIsliActivity, AllIsliTarget.class);
                    intent.putExtra("isliCode", showIsliActivity.isliCode);
                    intent.putExtra("from", showIsliActivity.from);
                    showIsliActivity.startActivity(intent);
                    return;
                }
                return;
            default:
                showIsliActivity.guideShown = true;
                AppPrefs.getInstance().getClass();
                // Saves that the guide has been seen before hiding its layout.
                AppPrefs.getEditor().putBoolean("isliGuideShow", true).commit();
                showIsliActivity.guideLayout.setVisibility(View.GONE);
                return;
        }
    }
}
