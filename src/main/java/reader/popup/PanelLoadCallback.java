/*
 * Handles network results for several panel requests, choosing the behaviour from the kind fixed
 * at construction and casting the untyped owner to match. Kind 0 closes the notes popup after a
 * successful delete and shows a toast when the delete fails. Kinds 1 and 2 write the reading and
 * order counts from the status object into the buy view or the limited-free view. Other kinds pass
 * successful results to NoteManager.parseNotes. Cancellation is ignored for every kind, and only
 * kind 0 reacts to failure.
 */
package reader.popup;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.epubreader.entity.PageInfoEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ReaderActivity;

import http.HttpClient2;
import http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ToastUtils;

/**
 * {@link ResultCallback} dispatched by {@link #kind}:
 * <ul>
 *   <li>case 0 — delete-note request ({@code del_fail} toast)</li>
 *   <li>case 1 — buy view reader/buyer counts</li>
 *   <li>case 2 — limited-free view reader/buyer counts</li>
 *   <li>other — result handed to {@link NoteManager}</li>
 * </ul>
 */
final class PanelLoadCallback implements ResultCallback {
    public final int kind;
    /**
     * Must be a ReaderMenuController for kinds 0 to 2 and a NoteManager otherwise; a mismatch
     * throws ClassCastException at the cast in onSuccess.
     */
    final Object owner;

    public PanelLoadCallback(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onFail(String result) {
        switch (this.kind) {
            case 0:
                ToastUtils.show(R.string.del_fail, Toast.LENGTH_SHORT);
                break;

            default:
                break;
        }
    }

    @Override
    public final void onSuccess(String result) {
        switch (this.kind) {
            case 0:
                // An unsuccessful delete response is silently dropped here, and no toast is shown.
                if (HttpClient2.isSuccess(result)) {
                    ReaderMenuController panel = (ReaderMenuController) this.owner;
                    // Nothing happens if the popup was never created.
                    if (panel.notesPopup != null) {
                        panel.hideNotesLoading();
                        panel.notesPopup.dismiss();
                        ReaderActivity activity = panel.activity;
                        PageInfoEntity pageInfo = activity.renderController.getLoopPageInfoBuffer()
                                .getCurrent();
                        // After the popup closes, getThisPageNotesList is called on the current
                        // page; a missing current page skips the call.
                        if (pageInfo != null) {
                            pageInfo.getThisPageNotesList();
                        }
                    }
                }
                break;

            case 1:
                if (HttpClient2.isSuccess(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // getJSONObject and getString throw JSONException if status or either
                        // count is missing, which leaves both labels unchanged.
                        JSONObject statusObj = json.getJSONObject("status");
                        String readerCount = statusObj.getString("reading_count");
                        String buyerCount = statusObj.getString("order_count");
                        ReaderMenuController panel = (ReaderMenuController) this.owner;
                        View buyView = panel.buyView;
                        TextView readersText = (TextView) buyView.findViewById(R.id.readers);
                        // Each label is the count string followed by a localized suffix from
                        // resources.
                        String readers = readerCount
                                + panel.activity.getString(R.string.reader_limite_free_readers_label);
                        readersText.setText(readers);
                        View buyerView = panel.buyView;
                        TextView buyerText = (TextView) buyerView.findViewById(R.id.buier);
                        String buyers = buyerCount
                                + panel.activity.getString(R.string.reader_limite_free_buier_label);
                        buyerText.setText(buyers);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 2:
                if (HttpClient2.isSuccess(result)) {
                    try {
                        JSONObject json2 = new JSONObject(result);
                        JSONObject statusObj2 = json2.getJSONObject("status");
                        String readerCount2 = statusObj2.getString("reading_count");
                        String buyerCount2 = statusObj2.getString("order_count");
                        ReaderMenuController panel = (ReaderMenuController) this.owner;
                        // Same parsing as kind 1, but the counts are written into the limited-free
                        // view's two labels.
                        View limitedView = panel.limitedFreeView;
                        TextView readersText2 = (TextView) limitedView.findViewById(R.id.limite_free_readers);
                        String readers2 = readerCount2
                                + panel.activity.getString(R.string.reader_limite_free_readers_label);
                        readersText2.setText(readers2);
                        View buyerView = panel.limitedFreeView;
                        TextView buyerText2 = (TextView) buyerView.findViewById(R.id.limite_free_buier);
                        String buyers2 = buyerCount2
                                + panel.activity.getString(R.string.reader_limite_free_buier_label);
                        buyerText2.setText(buyers2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                // Only successful results reach the note manager; anything else is dropped.
                if (HttpClient2.isSuccess(result)) {
                    NoteManager.parseNotes((NoteManager) this.owner, result);
                }
        }
    }
}
