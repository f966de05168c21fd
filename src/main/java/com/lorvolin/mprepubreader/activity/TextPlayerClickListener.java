package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;

import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.mprepubreader.widgets.nomal.IsliDownloadPopup;

import java.util.List;

import viewutil.DisplayUtils;

/**
 * One listener class serves several buttons; the int passed at construction picks the behaviour,
 * and any value above 3 falls through to saving the note offline.
 */
final class TextPlayerClickListener implements View.OnClickListener {
    public final int action;
    final TextPlayerActivity activity;

    public TextPlayerClickListener(TextPlayerActivity textPlayerActivity, int i) {
        this.action = i;
        this.activity = textPlayerActivity;
    }

    @Override
    public final void onClick(View view) {
        final TextPlayerActivity textPlayerActivity = this.activity;
        switch (this.action) {

            case 0:
                textPlayerActivity.finish();
                return;

            case 1:
                // Clicks within 1000 ms of the previous one are dropped, so a double tap opens
                // only one target screen.
                if (!DisplayUtils.isFastClick(1000L) && textPlayerActivity.isliList != null && textPlayerActivity.isliList.size() > 0) {
                    Intent intent = new Intent(textPlayerActivity, AllIsliTarget.class);
                    // Like case 3, a null or empty isliList makes the click do nothing.
                    intent.putExtra("isliCode", textPlayerActivity.isliList.get(0).isli_code);
                    textPlayerActivity.startActivity(intent);
                    return;
                }
                return;

            case 2:
                // A fresh entity is filled field by field instead of passing noteMark itself, so
                // the source type is always forced to "ISLI".
                NoteMarkEntity noteMarkEntity = new NoteMarkEntity();
                noteMarkEntity.noteSrcType = "ISLI";
                noteMarkEntity.isliId = textPlayerActivity.noteMark.isliId;
                noteMarkEntity.isliCode = textPlayerActivity.noteMark.isliCode;
                noteMarkEntity.text = textPlayerActivity.noteMark.text;
                noteMarkEntity.isliEditorName = textPlayerActivity.noteMark.isliEditorName;
                noteMarkEntity.isliEditorText = textPlayerActivity.noteMark.isliEditorText;
                noteMarkEntity.isliEditorUrl = textPlayerActivity.noteMark.isliEditorUrl;
                Intent intent2 = new Intent(textPlayerActivity, ReaderIsliActivity.class);
                intent2.putExtra("bookinfo", textPlayerActivity.license);
                intent2.putExtra("noteMark", (Parcelable) noteMarkEntity);
                textPlayerActivity.startActivity(intent2);
                return;

            case 3:
                List isliList = textPlayerActivity.isliList;
                // With no list, or an empty one, the click does nothing and no popup appears.
                if (isliList != null && isliList.size() > 0) {
                    String versionCode = textPlayerActivity.isliList.get(0).versionCode;
                    String prefixCode = textPlayerActivity.isliList.get(0).prefix_code;
                    // isliCode is stored on the activity before the popup is built, so the
                    // activity keeps the code it offered to download.
                    textPlayerActivity.isliCode = textPlayerActivity.isliList.get(0).isli_code;
                    textPlayerActivity.loadingDialog = new IsliDownloadPopup(textPlayerActivity, versionCode, prefixCode, textPlayerActivity.isliCode, textPlayerActivity.readHistory);
                    textPlayerActivity.loadingDialog.showAtLocation(textPlayerActivity.rootView, Gravity.BOTTOM, 0, 0);
                    return;
                }
                return;

            default:
                textPlayerActivity.saveNoteForOffline();
                return;

        }
    }
}
