/*
 * Handles the server reply to an ISLI note lookup for one marked passage and opens the matching
 * viewer. The owning ReaderMenuController supplies the activity, popups and overlay window
 * manager, and this callback writes back its currentNoteMark, currentCfi and isliAudioWidget
 * fields. On cancel or failure it only hides the loading indicator. On success the response is
 * parsed twice, by Gson into an IsliNoteEntity and by NoteJsonParser into a list of note versions,
 * and the first version's note_type picks one branch. If there are no versions, or the text
 * content carries the "$code$" prefix, the add-note screen opens instead so a note can be written
 * for the mark.
 */
package reader.popup;

import com.google.gson.Gson;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import app.note.parser.NoteJsonParser;
import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.mprepubreader.activity.IsliTextActivity;
import com.lorvolin.mprepubreader.activity.ShowIsliActivity;
import com.lorvolin.mprepubreader.activity.TextPlayerActivity;
import com.lorvolin.mprepubreader.activity.VideoPlayerActivity;
import com.lorvolin.mprepubreader.activity.WebViewBrowseActivity;
import com.lorvolin.mprepubreader.common.largeimage.ViewSingleLargeImageActivity;
import com.lorvolin.mprepubreader.entity.IsliNoteEntity;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.model3D.ModelActivity;
import com.lorvolin.mprepubreader.note.AddNoteActivity;
import com.lorvolin.mprepubreader.widgets.nomal.IsliAudioWidget;
import http.ResultCallback;
import viewutil.DisplayUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Keeps the controller and the tapped mark so the asynchronous reply can act on both after the
 * request returns.
 */
final class IsliNoteCallback implements ResultCallback {
    final ReaderMenuController owner;
    final NoteMarkEntity noteMark;

    IsliNoteCallback(ReaderMenuController readerMenuController, NoteMarkEntity noteMarkEntity) {
        this.owner = readerMenuController;
        this.noteMark = noteMarkEntity;
    }

    /**
     * Cancel and failure hide the notes loading indicator.
     */
    @Override // http.ResultCallback
    public void onCancel() {
        this.owner.hideNotesLoading();
    }

    @Override // http.ResultCallback
    public void onFail(String errorNo) {
        this.owner.hideNotesLoading();
    }

    @Override // http.ResultCallback
    public void onSuccess(String response) {
        // The Gson tree is read only by the type "6" branch, which needs the nested multi-content
        // list; every other branch reads the parsed version list.
        IsliNoteEntity isliNote = new Gson().fromJson(response, IsliNoteEntity.class);
        // A null or empty version list means no note exists for this ISLI id yet.
        ArrayList mNotes = NoteJsonParser.parseNoteVersions(response);
        if (mNotes == null || mNotes.size() <= 0) {
            this.owner.hideNotesLoading();
            Intent nIntent = new Intent(this.owner.activity, AddNoteActivity.class);
            nIntent.putExtra("bookinfo", this.owner.activity.getLicense());
            // The new mark copies only the ISLI id, text and editor name, text and url, tagged
            // "ISLI", so no CFI range goes to the add-note screen; 4607 is the same request code
            // the menu listener uses for its add and edit note actions.
            NoteMarkEntity nMark = new NoteMarkEntity();
            nMark.noteSrcType = "ISLI";
            nMark.isliId = this.noteMark.isliId;
            nMark.text = this.noteMark.text;
            nMark.isliEditorName = this.noteMark.isliEditorName;
            nMark.isliEditorText = this.noteMark.isliEditorText;
            nMark.isliEditorUrl = this.noteMark.isliEditorUrl;
            nIntent.putExtra("noteMark", (Parcelable) nMark);
            this.owner.activity.startActivityForResult(nIntent, 4607);
            return;
        }
        // Only the first version is used, and it is cast to NotesEntity, so the parser's list must
        // hold that type.
        NoteBaseEntity noteBaseEntity = (NotesEntity) mNotes.get(0);
        // Set before dispatch so later menu actions, such as the listener's ISLI action, read the
        // id and editor fields from it; the empty-list path above leaves it unchanged.
        this.owner.currentNoteMark = this.noteMark;
        String isliType = noteBaseEntity.note_type;
        Intent playIntent = null;
        if ("1".equals(isliType)) {
            // Text content starting with "$code$" is handled the same way as having no note: the
            // add-note screen opens with a copy of the ISLI fields.
            if (noteBaseEntity.note_text_content.startsWith("$code$")) {
                this.owner.hideNotesLoading();
                Intent nIntent = new Intent(this.owner.activity, AddNoteActivity.class);
                nIntent.putExtra("bookinfo", this.owner.activity.getLicense());
                NoteMarkEntity nMark = new NoteMarkEntity();
                nMark.noteSrcType = "ISLI";
                nMark.isliId = this.noteMark.isliId;
                nMark.text = this.noteMark.text;
                nMark.isliEditorName = this.noteMark.isliEditorName;
                nMark.isliEditorText = this.noteMark.isliEditorText;
                nMark.isliEditorUrl = this.noteMark.isliEditorUrl;
                nIntent.putExtra("noteMark", (Parcelable) nMark);
                this.owner.activity.startActivityForResult(nIntent, 4607);
                return;
            }
            playIntent = new Intent(this.owner.activity, IsliTextActivity.class);
            playIntent.putExtra("isli", (Serializable) this.noteMark);
            playIntent.putExtra("license", this.owner.activity.getLicense());
            playIntent.putExtra("noteEntity", noteBaseEntity);
            this.owner.activity.startActivity(playIntent);
        } else if ("2".equals(isliType)) {
            playIntent = new Intent(this.owner.activity, ViewSingleLargeImageActivity.class);
            playIntent.putExtra("isli", (Serializable) this.noteMark);
            playIntent.putExtra("license", this.owner.activity.getLicense());
            playIntent.putExtra("url", noteBaseEntity.note_media_path);
            this.owner.activity.startActivity(playIntent);
        } else if ("5".equals(isliType)) {
            playIntent = new Intent(this.owner.activity, WebViewBrowseActivity.class);
            playIntent.putExtra("isli", (Serializable) this.noteMark);
            playIntent.putExtra("license", this.owner.activity.getLicense());
            playIntent.putExtra("url", noteBaseEntity.h5_url);
            this.owner.activity.startActivity(playIntent);
        } else if ("3".equals(isliType)) {
            // currentCfi holds the path of the last audio clip started here, so tapping the same
            // clip again returns without restarting it.
            if (noteBaseEntity.note_media_path.equals(this.owner.currentCfi)) {
                return;
            }
            this.owner.initIsliMorePopup();
            // The side popup is shown at the right edge, centred vertically on the reader view,
            // only if it was created and is not already showing.
            if (!(this.owner.isliMorePopup == null || this.owner.isliMorePopup.isShowing())) {
                this.owner.isliMorePopup.showAtLocation(this.owner.activity.getReaderView(), Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
            }
            // The overlay is an attached dialog window that is neither focusable nor touch-modal,
            // so the reader keeps getting touches outside the audio widget.
            final WindowManager.LayoutParams param = new WindowManager.LayoutParams();
            param.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            param.format = PixelFormat.RGBA_8888;
            param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            param.gravity = Gravity.TOP | Gravity.LEFT;
            param.width = WindowManager.LayoutParams.WRAP_CONTENT;
            // x is 70% of the screen width minus 50 px, e.g. a 1080 px wide screen gives 756 - 50
            // = 706; y is 40 dp converted to pixels.
            param.x = (int) ((((double) DisplayUtils.getScreenWidth(this.owner.activity)) * 0.7d) - 50.0d);
            param.height = WindowManager.LayoutParams.WRAP_CONTENT;
            param.y = DisplayUtils.dip2px(this.owner.activity, 40.0f);
            // The widget is created once and reused, and gets the menu handler so it can post back
            // to the controller.
            if (this.owner.isliAudioWidget == null) {
                this.owner.isliAudioWidget = new IsliAudioWidget(this.owner.activity);
                this.owner.isliAudioWidget.handler = this.owner.menuHandler;
            }
            // The previous player is released before the new clip starts, so two clips never play
            // at once.
            this.owner.isliAudioWidget.releasePlayer();
            this.owner.currentCfi = noteBaseEntity.note_media_path;
            this.owner.isliAudioWidget.play(Uri.parse(this.owner.currentCfi));
            // The widget is added to the window only when it has no parent, because adding a view
            // that is already attached would fail.
            if (this.owner.isliAudioWidget.getParent() == null) {
                this.owner.overlayWindowManager.addView(this.owner.isliAudioWidget, param);
            }
        } else if ("4".equals(isliType)) {
            playIntent = new Intent(this.owner.activity, VideoPlayerActivity.class);
            // A non-empty m3u8 path is preferred; otherwise the plain media path is passed as
            // "video".
            if (!TextUtils.isEmpty(noteBaseEntity.m3u8_path)) {
                playIntent.putExtra("video", noteBaseEntity.m3u8_path);
            } else {
                playIntent.putExtra("video", noteBaseEntity.note_media_path);
            }
            playIntent.putExtra("isli", (Serializable) this.noteMark);
            playIntent.putExtra("license", this.owner.activity.getLicense());
            this.owner.activity.startActivity(playIntent);
            this.owner.activity.overridePendingTransition(17432576, 17432577);
        } else if ("7".equals(isliType)) {
            playIntent = new Intent(this.owner.activity, ModelActivity.class);
            playIntent.putExtra("from", 3);
            playIntent.putExtra("obj", noteBaseEntity.note_media_path);
            playIntent.putExtra("isli", (Serializable) this.noteMark);
            playIntent.putExtra("license", this.owner.activity.getLicense());
            this.owner.activity.startActivity(playIntent);
            this.owner.activity.overridePendingTransition(17432576, 17432577);
        } else if ("8".equals(isliType)) {
            playIntent = new Intent(this.owner.activity, TextPlayerActivity.class);
            playIntent.putExtra("from", 3);
            playIntent.putExtra("txt_file", noteBaseEntity.note_media_path);
            playIntent.putExtra("isli", (Serializable) this.noteMark);
            playIntent.putExtra("license", this.owner.activity.getLicense());
            this.owner.activity.startActivity(playIntent);
            this.owner.activity.overridePendingTransition(17432576, 17432577);
        } else if ("6".equals(isliType)) {
            playIntent = new Intent(this.owner.activity, ShowIsliActivity.class);
            // currentNoteMark was set to this mark above, so this is the tapped mark's ISLI id;
            // the list comes from the first version's first target.
            playIntent.putExtra("islicode", this.owner.currentNoteMark.isliId);
            playIntent.putExtra("from", 3);
            playIntent.putExtra("dataList",
                    (Serializable) isliNote.getStatus()
                    .getVersions().get(0).getTargets().get(0).getMulti_content().getMulti_list());
            this.owner.activity.startActivity(playIntent);
        }
    }
}
