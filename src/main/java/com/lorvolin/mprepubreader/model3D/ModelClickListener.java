/*
 * Handles clicks on the 3D model screen, with the mode given at construction choosing the action.
 * Mode 0 closes the activity, 1 opens the ISLI target list for the first note, and 2 opens the
 * ISLI reader for the activity's note mark. Mode 3 shows the download popup for the first note,
 * and any other value caches the current note. Modes 1 and 3 do nothing while the note list is
 * null or empty.
 */
package com.lorvolin.mprepubreader.model3D;

import android.content.Intent;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;

import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.mprepubreader.activity.AllIsliTarget;
import com.lorvolin.mprepubreader.activity.ReaderIsliActivity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.widgets.nomal.IsliDownloadPopup;

import viewutil.DisplayUtils;

final class ModelClickListener implements View.OnClickListener {
    public final int mode;
    final ModelActivity activity;

    public ModelClickListener(ModelActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        switch (mode) {
            case 0:
                activity.finish();
                return;
            case 1:
                // A click is also dropped when DisplayUtils.isFastClick(1000L) returns true.
                if (activity.noteList != null && activity.noteList.size() > 0 && !DisplayUtils.isFastClick(1000L)) {
                    intent = new Intent(activity, AllIsliTarget.class);
                    // Reads the first note; the click is ignored while the note list is null or
                    // empty.
                    intent.putExtra("isliCode", ((NotesEntity) activity.noteList.get(0)).isli_code);
                    activity.startActivity(intent);
                    return;
                }
                return;
            case 2:
                NoteMarkEntity noteMarkEntity = new NoteMarkEntity();
                // Only the six fields below are carried over from noteMark, with the source type
                // fixed to ISLI.
                noteMarkEntity.noteSrcType = "ISLI";
                noteMarkEntity.isliId = activity.noteMark.isliId;
                noteMarkEntity.isliCode = activity.noteMark.isliCode;
                noteMarkEntity.text = activity.noteMark.text;
                noteMarkEntity.isliEditorName = activity.noteMark.isliEditorName;
                noteMarkEntity.isliEditorText = activity.noteMark.isliEditorText;
                noteMarkEntity.isliEditorUrl = activity.noteMark.isliEditorUrl;
                intent = new Intent(activity, ReaderIsliActivity.class);
                // The activity's license travels under the "bookinfo" key alongside the note mark.
                intent.putExtra("bookinfo", activity.license);
                // The cast selects the Parcelable overload of putExtra.
                intent.putExtra("noteMark", (Parcelable) noteMarkEntity);
                activity.startActivity(intent);
                return;
            case 3:
                if (activity.noteList != null && activity.noteList.size() > 0) {
                    String versionCode = ((NotesEntity) activity.noteList.get(0)).versionCode;
                    String prefixCode = ((NotesEntity) activity.noteList.get(0)).prefix_code;
                    // resourcePath is overwritten with the first note's ISLI code before it is
                    // passed to the popup.
                    activity.resourcePath = ((NotesEntity) activity.noteList.get(0)).isli_code;
                    activity.overlayView = new IsliDownloadPopup(activity, versionCode, prefixCode, activity.resourcePath, activity.readHistory);
                    // The popup is anchored to the bottom of the root view.
                    activity.overlayView.showAtLocation(activity.rootView, Gravity.BOTTOM, 0, 0);
                    return;
                }
                return;
            default:
                // Reached for any mode other than 0 to 3.
                activity.cacheCurrentNote();
                return;
        }
    }
}
