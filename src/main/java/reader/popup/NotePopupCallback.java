/*
 * Fills in and shows the note popup once the note request returns. On success it takes the first
 * parsed note and shows the delete action only to the note's owner. It sizes the popup from
 * popupSize by note type (text, image or audio), shows only the matching view, and binds click
 * listeners that read the panel, page info and anchor back from this object. Cancel and failure
 * hide the loading state and use the small size. Every path, including an empty or unsuccessful
 * result, ends by showing the popup at the stored anchor and offsets.
 */
package reader.popup;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.bookclub.BookClubApi;
import app.settings.AppPrefs;

import com.lorvolin.epubreader.entity.PageInfoEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ReaderActivity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;

import http.HttpClient2;
import http.ResultCallback;

import java.util.ArrayList;

import viewutil.DisplayUtils;

/**
 * Response callback bound to the note popup content request. Fills the note
 * popup with note data and wires inner actions.
 */
final class NotePopupCallback implements ResultCallback {
    final ReaderMenuController panel;
    /**
     * Base dimension for the popup. The full size is popupSize by popupSize/2 and the small size
     * is two thirds by one third, so 900 gives 900x450 or 600x300.
     */
    final int popupSize;
    final PageInfoEntity pageInfo;
    /**
     * NoteActionClickListener also reads this to find the note group under the tap.
     */
    final int anchorX;
    final int anchorY;
    final int offsetX;
    final int offsetY;

    NotePopupCallback(ReaderMenuController panel, int popupSize, PageInfoEntity pageInfo,
            int anchorX, int anchorY, int offsetX, int offsetY) {
        this.panel = panel;
        this.popupSize = popupSize;
        this.pageInfo = pageInfo;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final void onCancel() {
        ReaderMenuController panel = this.panel;
        panel.hideNotesLoading();
        int popupSize = this.popupSize;
        // Multiplying before dividing keeps integer precision: 100 gives a width of 66 instead of
        // 0.
        panel.notesPopup.setWidth(popupSize * 2 / 3);
        panel.notesPopup.setHeight(popupSize / 3);
        ReaderMenuController.showNotePopup(panel, this.anchorX, this.anchorY, this.offsetX, this.offsetY);
    }

    @Override
    public final void onFail(String result) {
        ReaderMenuController panel = this.panel;
        panel.hideNotesLoading();
        int popupSize = this.popupSize;
        panel.notesPopup.setWidth(popupSize * 2 / 3);
        panel.notesPopup.setHeight(popupSize / 3);
        // Unlike cancel, failure also hides the load view.
        panel.notesView.findViewById(R.id.load_view).setVisibility(View.GONE);
        ReaderMenuController.showNotePopup(panel, this.anchorX, this.anchorY, this.offsetX, this.offsetY);
    }

    @Override
    public final void onSuccess(String result) {
        ReaderMenuController panel = this.panel;
        if (HttpClient2.isSuccess(result)) {
            ArrayList notesListData = BookClubApi.parseNoteList(result);
            // A null or empty list skips all filling, but the popup is still shown below.
            if (notesListData != null && notesListData.size() > 0) {
                NotesEntity notesBaseData = (NotesEntity) notesListData.get(0);
                if (panel.notesView != null) {
                    panel.hideNotesLoading();
                    TextView deleteImage = (TextView) panel.notesView.findViewById(R.id.delete);
                    // The stored id is trimmed before it is compared with the signed-in user id.
                    // On a mismatch the delete view is INVISIBLE rather than GONE, so it keeps its
                    // space in the layout.
                    String noteUserId = notesBaseData.user_id.trim();
                    ReaderActivity activity = panel.activity;
                    AppPrefs.getInstance();
                    String currentUserId = AppPrefs.getUserId();
                    if (noteUserId.equals(currentUserId)) {
                        deleteImage.setVisibility(View.VISIBLE);
                    } else {
                        deleteImage.setVisibility(View.INVISIBLE);
                    }
                    TextView textView = (TextView) panel.notesView.findViewById(R.id.txt_note_pop_content);
                    int mainTextColor = panel.activity.renderController.getMainTextColor();
                    textView.setTextColor(mainTextColor);
                    // Lets long note text scroll inside the fixed-height view.
                    textView.setMovementMethod(new ScrollingMovementMethod());
                    panel.audioPlayBubble = (AudioPlayBubble) panel.notesView.findViewById(R.id.spack_view);
                    // Automatic playback is switched off whenever a note is loaded.
                    if (panel.readerStatus.autoPlay) {
                        panel.readerStatus.autoPlay = false;
                    }
                    ImageView imageView = (ImageView) panel.notesView.findViewById(R.id.image_view);
                    View videofragment = panel.notesView.findViewById(R.id.videofragment);
                    // A non-numeric note_type throws NumberFormatException out of this method
                    // before the popup is shown.
                    int noteTypeInt = Integer.valueOf(notesBaseData.note_type).intValue();
                    int popupSize = this.popupSize;
                    // Type 1 is a text note. More than 20 characters gets the full size, so 21
                    // characters with popupSize 900 gives 900x450. Twenty or fewer gets 600x300.
                    // Types other than 1, 2 and 3 leave the size and the visibilities as they
                    // were.
                    if (1 == noteTypeInt) {
                        if (notesBaseData.note_text_content.length() > 20) {
                            panel.notesPopup.setWidth(popupSize);
                            panel.notesPopup.setHeight(popupSize / 2);
                        } else {
                            panel.notesPopup.setWidth(popupSize * 2 / 3);
                            panel.notesPopup.setHeight(popupSize / 3);
                        }
                        if (textView.getVisibility() == View.GONE) {
                            textView.setVisibility(View.VISIBLE);
                        }
                        textView.setText(notesBaseData.note_text_content);
                        if (panel.audioPlayBubble.getVisibility() == View.VISIBLE) {
                            panel.audioPlayBubble.setVisibility(View.GONE);
                        }
                        if (imageView.getVisibility() == View.VISIBLE) {
                            imageView.setVisibility(View.GONE);
                        }
                        if (videofragment.getVisibility() == View.VISIBLE) {
                            videofragment.setVisibility(View.GONE);
                        }
                    } else if (2 == Integer.valueOf(notesBaseData.note_type).intValue()) {
                        panel.notesPopup.setWidth(popupSize);
                        panel.notesPopup.setHeight(popupSize / 2);
                        if (imageView.getVisibility() == View.GONE) {
                            imageView.setVisibility(View.VISIBLE);
                        }
                        String mediaUrl = DisplayUtils.getImageUrl(notesBaseData.note_media_path);
                        panel.coverImageLoader.displayImage(mediaUrl, imageView, null);
                        if (textView.getVisibility() == View.VISIBLE) {
                            textView.setVisibility(View.GONE);
                        }
                        if (panel.audioPlayBubble.getVisibility() == View.VISIBLE) {
                            panel.audioPlayBubble.setVisibility(View.GONE);
                        }
                        if (videofragment.getVisibility() == View.VISIBLE) {
                            videofragment.setVisibility(View.GONE);
                        }
                    } else if (3 == Integer.valueOf(notesBaseData.note_type).intValue()) {
                        panel.notesPopup.setWidth(popupSize * 2 / 3);
                        panel.notesPopup.setHeight(popupSize / 3);
                        if (panel.audioPlayBubble.getVisibility() == View.GONE) {
                            panel.audioPlayBubble.setVisibility(View.VISIBLE);
                        }
                        panel.audioPlayBubble.listener = new VoicePlayCallbacks(this);
                        // Appends two apostrophes to the duration, so 12 becomes 12''.
                        String timeLabel = notesBaseData.spackTime + "''";
                        panel.audioPlayBubble.setTime(timeLabel);
                        int actionId = 0;
                        panel.audioPlayBubble.mainLayout.setOnClickListener(new NoteActionClickListener(this, notesBaseData, actionId));
                        if (imageView.getVisibility() == View.VISIBLE) {
                            imageView.setVisibility(View.GONE);
                        }
                        if (textView.getVisibility() == View.VISIBLE) {
                            textView.setVisibility(View.GONE);
                        }
                        if (videofragment.getVisibility() == View.VISIBLE) {
                            videofragment.setVisibility(View.GONE);
                        }
                    }
                    // The ids follow NoteActionClickListener: 0 plays the audio, 1 cancels the
                    // collection, and 2 (or any other value) opens ReaderNotesActivity.
                    int deleteActionId = 1;
                    deleteImage.setOnClickListener(new NoteActionClickListener(this, notesBaseData, deleteActionId));
                    // These listeners are bound for every note type, including on views that were
                    // just hidden.
                    imageView.setOnClickListener(new NoteImageClickListener(this, imageView, notesBaseData));
                    int popupActionId = 3;
                    // The bubble itself gets PopupActionListener kind 3, which is separate from
                    // the play listener on its main layout.
                    panel.audioPlayBubble.setOnClickListener(new PopupActionListener(this, popupActionId));
                    int moreActionId = 2;
                    View morsView = panel.notesView.findViewById(R.id.mors);
                    morsView.setOnClickListener(new NoteActionClickListener(this, notesBaseData, moreActionId));
                    ReaderMenuController.showNotesLoaded(panel);
                }
            }
        }
        // Runs after every outcome, even when no note was parsed or notesView is null.
        ReaderMenuController.showNotePopup(panel, this.anchorX, this.anchorY, this.offsetX, this.offsetY);
    }
}
