/*
 * Dispatches handler messages for the reader panel and for licence checks, with the kind fixed by
 * the constructor. The ReaderMenuController constructor takes any kind; the LicenseManager
 * constructor always sets kind 2 and a given looper. Kind 0 tears down, hides or shows the ISLI
 * audio widget overlay by message code. Kind 1 removes or moves the audio view, deletes the
 * current note and resets the read status. Any other kind parses a licence result from the message
 * data and hands its status to LicenseManager.parseLicense.
 */
package reader.popup;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.lorvolin.epubreader.entity.PageInfoEntity;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler with a type tag for dispatch:
 * <ul>
 *   <li>case 0 — ISLI audio widget visibility</li>
 *   <li>case 1 — audio view / note actions</li>
 *   <li>other — license verification</li>
 * </ul>
 */
final class PanelMessageHandler extends Handler {
    public final int kind;
    final Object owner;

    /**
     * Uses Handler's no-argument constructor, so the handler binds to the looper of the thread
     * that creates it.
     */
    public PanelMessageHandler(ReaderMenuController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    public PanelMessageHandler(LicenseManager owner, Looper looper) {
        super(looper);
        this.kind = 2;
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (this.kind) {
            case 0: // ReaderMenuController
            {
                ReaderMenuController m = (ReaderMenuController) this.owner;
                // Code 1005 first stops and detaches the widget if it is still attached. It then
                // releases the player, clears currentCfi and dismisses the ISLI more popup if it
                // is showing. Codes 1004 and 1003 only hide or show the widget.
                if (msg.what == 1005) {
                    if (m.isliAudioWidget != null) {
                        // removeView is called only when the widget has a parent, because removing
                        // a view that isn't attached throws.
                        if (m.isliAudioWidget.getParent() != null) {
                            m.isliAudioWidget.stopPlay();
                            m.overlayWindowManager.removeView(m.isliAudioWidget);
                        }
                        m.isliAudioWidget.releasePlayer();
                        m.currentCfi = "";
                    }
                    if (m.isliMorePopup != null && m.isliMorePopup.isShowing()) {
                        m.isliMorePopup.dismiss();
                    }
                } else if (msg.what == 1004) {
                    if (m.isliAudioWidget != null) {
                        m.isliAudioWidget.setVisibility(View.GONE);
                    }
                } else if (msg.what == 1003) {
                    if (m.isliAudioWidget != null) {
                        m.isliAudioWidget.setVisibility(View.VISIBLE);
                    }
                }
                return;
            }
            case 1: // audio view / note actions
                switch (msg.what) {
                    // 101 clears the current note, removes the audio overlay and clears the text
                    // selection.
                    case 101: {
                        ((ReaderMenuController) this.owner).setCurrentNote(null);
                        WindowManager mgr = ((ReaderMenuController) this.owner).overlayWindowManager;
                        View audioView = ((ReaderMenuController) this.owner).audioView;
                        mgr.removeView(audioView);
                        ((ReaderMenuController) this.owner).activity.renderController.clearSelectedState();
                        break;
                    }
                    case 103: {
                        ReaderMenuController panel = (ReaderMenuController) this.owner;
                        NoteBaseEntity currentNote = panel.getCurrentNote();
                        if (currentNote != null) {
                            // Only the id is copied into a fresh entity for deleteNote.
                            NoteBaseEntity noteEntity = new NoteBaseEntity();
                            String noteId = panel.getCurrentNote().note_id;
                            noteEntity.note_id = noteId;
                            PageInfoEntity pageInfo = panel.activity.renderController.getLoopPageInfoBuffer()
                                    .getCurrent();
                            pageInfo.deleteNote(noteEntity, true);
                            panel.setCurrentNote(null);
                        } else {
                            // With no current note, 103 refreshes the notes and ISLI instead.
                            panel.activity.renderController.refreshNotesAndISLI();
                        }
                        break;
                    }
                    case 104: {
                        ReaderMenuController panel = (ReaderMenuController) this.owner;
                        // 104 moves the overlay to the message's arguments, so arg1 120 and arg2
                        // 300 place it at x 120, y 300.
                        panel.audioLayoutParams.x = msg.arg1;
                        panel.audioLayoutParams.y = msg.arg2;
                        panel.overlayWindowManager.updateViewLayout(panel.audioView, panel.audioLayoutParams);
                        break;
                    }
                    case 105:
                        ((ReaderMenuController) this.owner).resetReadStatus();
                        break;
                }
                return;

            default: // LicenseManager
                // Only what 0 with a bundle is handled. The result must parse as JSON with a
                // non-null return_code of 0 before its status string reaches parseLicense.
                BaseBundle data = msg.getData();
                if (msg.what == 0 && data != null) {
                    try {
                        String result = (String) data.get("result");
                        JSONObject jsonObject = new JSONObject(result);
                        if (!jsonObject.isNull("return_code")
                                && jsonObject.optInt("return_code") == 0) {
                            String statusStr = jsonObject.getString("status");
                            ((LicenseManager) this.owner).parseLicense(statusStr);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing status is logged and ignored.
                        e.printStackTrace();
                    }
                }
        }
    }
}
