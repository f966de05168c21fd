package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.lorvolin.epubreader.entity.NoteMarkEntity;

final class IsliTextClickListener implements View.OnClickListener {
    public final int mode;
    final IsliTextActivity activity;

    /**
     * Mode 0 closes the page; any other value opens the reader at this ISLI mark.
     */
    public IsliTextClickListener(IsliTextActivity isliTextActivity, int mode) {
        this.mode = mode;
        this.activity = isliTextActivity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        IsliTextActivity isliTextActivity = this.activity;
        switch (mode) {
            case 0:
                isliTextActivity.finish();
                return;
            default:
                // A new note entity is built rather than passing mark itself; only the ISLI fields
                // are copied and the source type is fixed to ISLI.
                NoteMarkEntity noteMarkEntity = new NoteMarkEntity();
                noteMarkEntity.noteSrcType = "ISLI";
                noteMarkEntity.isliId = isliTextActivity.mark.isliId;
                noteMarkEntity.isliCode = isliTextActivity.mark.isliCode;
                noteMarkEntity.text = isliTextActivity.mark.text;
                noteMarkEntity.isliEditorName = isliTextActivity.mark.isliEditorName;
                noteMarkEntity.isliEditorText = isliTextActivity.mark.isliEditorText;
                noteMarkEntity.isliEditorUrl = isliTextActivity.mark.isliEditorUrl;
                Intent intent = new Intent(isliTextActivity, ReaderIsliActivity.class);
                // The reader needs both the book license under bookinfo and the note under
                // noteMark.
                intent.putExtra("bookinfo", isliTextActivity.license);
                intent.putExtra("noteMark", (Parcelable) noteMarkEntity);
                isliTextActivity.startActivity(intent);
                return;
        }
    }
}
