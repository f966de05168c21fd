/*
 * Click listener for IsliTextActivity: mode 0 closes it, and any other mode copies the activity's
 * mark into a new NoteMarkEntity tagged "ISLI" and opens ReaderIsliActivity with that entity and
 * the activity's license.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.lorvolin.epubreader.entity.NoteMarkEntity;

final class IsliTextClickListener implements View.OnClickListener {
    public final int mode;
    final IsliTextActivity activity;

    public IsliTextClickListener(IsliTextActivity isliTextActivity, int mode) {
        this.mode = mode;
        this.activity = isliTextActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                return;
            default:
                // A new entity is built instead of passing mark itself, and only the listed fields
                // are copied, so every other NoteMarkEntity field keeps its default.
                NoteMarkEntity noteMarkEntity = new NoteMarkEntity();
                noteMarkEntity.noteSrcType = "ISLI";
                noteMarkEntity.isliId = activity.mark.isliId;
                noteMarkEntity.isliCode = activity.mark.isliCode;
                noteMarkEntity.text = activity.mark.text;
                noteMarkEntity.isliEditorName = activity.mark.isliEditorName;
                noteMarkEntity.isliEditorText = activity.mark.isliEditorText;
                noteMarkEntity.isliEditorUrl = activity.mark.isliEditorUrl;
                Intent intent = new Intent(activity, ReaderIsliActivity.class);
                intent.putExtra("bookinfo", activity.license);
                // The cast selects the Parcelable putExtra overload, so the entity travels as a
                // Parcelable under "noteMark" and must be read back that way.
                intent.putExtra("noteMark", (Parcelable) noteMarkEntity);
                activity.startActivity(intent);
                return;
        }
    }
}
