/*
 * Click handler for TextPlayerActivity's buttons, one instance per action. Action 0 closes the
 * screen, 1 lists all targets for the first ISLI code, 2 opens ReaderIsliActivity with the current
 * note, 3 shows the download popup, and any other value calls saveNoteForOffline. It reads and
 * writes the activity's fields directly, so isliList, noteMark, license and rootView must be set
 * before the matching button is clicked.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;

import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.mprepubreader.widgets.nomal.IsliDownloadPopup;

import java.util.List;

import viewutil.DisplayUtils;

final class TextPlayerClickListener implements View.OnClickListener {
    public final int action;
    final TextPlayerActivity activity;

    public TextPlayerClickListener(TextPlayerActivity textPlayerActivity, int i) {
        this.action = i;
        this.activity = textPlayerActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {

            case 0:
                activity.finish();
                return;

            case 1:
                // The first entry of isliList stands for the whole list. The click is ignored
                // whenever DisplayUtils.isFastClick(1000L) returns true.
                if (!DisplayUtils.isFastClick(1000L) && activity.isliList != null && activity.isliList.size() > 0) {
                    Intent intent = new Intent(activity, AllIsliTarget.class);
                    // Like case 3, a null or empty isliList makes the click do nothing.
                    intent.putExtra("isliCode", activity.isliList.get(0).isli_code);
                    activity.startActivity(intent);
                    return;
                }
                return;

            case 2:
                // A new entity is filled with only the ISLI fields of activity.noteMark and tagged
                // "ISLI"; noteMark must be non-null here.
                NoteMarkEntity noteMarkEntity = new NoteMarkEntity();
                noteMarkEntity.noteSrcType = "ISLI";
                noteMarkEntity.isliId = activity.noteMark.isliId;
                noteMarkEntity.isliCode = activity.noteMark.isliCode;
                noteMarkEntity.text = activity.noteMark.text;
                noteMarkEntity.isliEditorName = activity.noteMark.isliEditorName;
                noteMarkEntity.isliEditorText = activity.noteMark.isliEditorText;
                noteMarkEntity.isliEditorUrl = activity.noteMark.isliEditorUrl;
                Intent intent2 = new Intent(activity, ReaderIsliActivity.class);
                intent2.putExtra("bookinfo", activity.license);
                // The cast selects the Parcelable overload of Intent.putExtra.
                intent2.putExtra("noteMark", (Parcelable) noteMarkEntity);
                activity.startActivity(intent2);
                return;

            case 3:
                List isliList = activity.isliList;
                if (isliList != null && isliList.size() > 0) {
                    String versionCode = activity.isliList.get(0).versionCode;
                    String prefixCode = activity.isliList.get(0).prefix_code;
                    // Each click creates a fresh IsliDownloadPopup and replaces the reference the
                    // activity held in loadingDialog, along with its isliCode.
                    activity.isliCode = activity.isliList.get(0).isli_code;
                    activity.loadingDialog = new IsliDownloadPopup(activity, versionCode, prefixCode, activity.isliCode, activity.readHistory);
                    activity.loadingDialog.showAtLocation(activity.rootView, Gravity.BOTTOM, 0, 0);
                    return;
                }
                return;

            default:
                activity.saveNoteForOffline();
                return;

        }
    }
}
