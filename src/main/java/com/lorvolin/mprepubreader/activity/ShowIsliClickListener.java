/*
 * Click handler for the ISLI display screen: action 0 closes it, action 1 opens either the ISLI
 * reader or the list of all ISLI targets, and any other action hides the guide and records that it
 * was shown.
 */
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
        switch (this.action) {
            case 0:
                activity.finish();
                return;
            case 1:
                if (!DisplayUtils.isFastClick(1000L)) {
                    Intent intent;
                    // When opened from source 3, a new note mark of type "ISLI" is built by
                    // copying only the ISLI id, code, text and editor fields from the screen's
                    // mark, and it goes with the saved license to the ISLI reader. Any other
                    // source opens all targets for the ISLI code.
                    if (activity.from == 3) {
                        NoteMarkEntity noteMark = new NoteMarkEntity();
                        noteMark.noteSrcType = "ISLI";
                        noteMark.isliId = activity.noteMark.isliId;
                        noteMark.isliCode = activity.noteMark.isliCode;
                        noteMark.text = activity.noteMark.text;
                        noteMark.isliEditorName = activity.noteMark.isliEditorName;
                        noteMark.isliEditorText = activity.noteMark.isliEditorText;
                        noteMark.isliEditorUrl = activity.noteMark.isliEditorUrl;
                        intent = new Intent(activity, ReaderIsliActivity.class);
                        intent.putExtra("bookinfo", activity.savedLicense);
                        // The cast selects the Parcelable overload of putExtra.
                        intent.putExtra("noteMark", (Parcelable) noteMark);
                        activity.startActivity(intent);
                        return;
                    }
                    intent = new Intent(activity, AllIsliTarget.class);
                    intent.putExtra("isliCode", activity.isliCode);
                    intent.putExtra("from", activity.from);
                    activity.startActivity(intent);
                    return;
                }
                return;
            default:
                // The flag is set on the screen and also saved in preferences under isliGuideShow,
                // and commit writes synchronously on this thread.
                activity.guideShown = true;
                AppPrefs.getInstance().getClass();
                AppPrefs.getEditor().putBoolean("isliGuideShow", true).commit();
                activity.guideLayout.setVisibility(View.GONE);
                return;
        }
    }
}
