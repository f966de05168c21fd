/*
 * Presenter behind ShareActivity: it reads what to share from the launching intent and builds and
 * posts the share request. initFromIntent must run first. It stores from, sharetype and mpid,
 * picks the title bar mode, and loads the book, note or excerpt fields for the activity to show,
 * or finishes the activity for an unknown share type. send then reads the comment, builds a JSON
 * body for the stored share type and posts it with a ShareCallback of the matching type.
 * ShareCallback reads and writes the package-private view, intent, position and sending fields.
 */
package com.lorvolin.mprepubreader.common.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.audio.StringUtils2;
import app.settings.AppEnvironment;
import app.settings.SystemUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ApplicationListener;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;

import http.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

import app.bookclub.BookClubApi;

public final class SharePresenter implements ApplicationListener {

    /**
     * Cast to ShareActivity at each use, since ShareView declares no methods.
     */
    ShareView view;
    private String userId;
    /**
     * The launching intent; a successful note share returns it to the caller.
     */
    Intent intent;

    private String forwardReview;
    private BookEntity book;

    private String goodsId;

    /**
     * -1 when the extra is missing, which initFromIntent treats as unknown.
     */
    private int shareType;
    private NotesEntity note;
    private String startCfi;
    private String endCfi;
    private String abstractContent;

    /**
     * Note list position from the intent, 0 by default, returned on a successful note share.
     */
    int position;
    /**
     * Sent as mp_id; when StringUtils2.isNotEmpty rejects it, "-1" goes in its place.
     */
    private String mpId = "";

    private int from;

    /**
     * context is not kept; login becomes userId.
     */
    public SharePresenter(Context context, ShareView view, String login,
                          Intent intent) {
        this.view = view;
        this.userId = login;
        this.intent = intent;
    }

    public void closeShare() {
        MPREpubReader.getInstance().removeActivity((ShareActivity) view);
    }

    public void initFromIntent() {
        from = intent.getIntExtra("from", 0);
        shareType = intent.getIntExtra("sharetype", -1);
        mpId = intent.getStringExtra("mpid");
        // from 0 and 1 choose the bar; any other value leaves both bars as laid out.
        switch (from) {
            case 0:
                ((ShareActivity) view).showNormalMode();
                break;

            case 1:
                ((ShareActivity) view).showForwardBar();
                break;
        }
        switch (shareType) {

            // 0 and 1 are both book shares; a missing bundle or book extra leaves book null.
            case 0:
            case 1:
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    book = (BookEntity) bundle.getSerializable("book");
                }
                ((ShareActivity) view).showBookShare(book);
                break;

            case 2:
                bundle = intent.getExtras();
                if (bundle != null) {
                    note = (NotesEntity) bundle.getSerializable("mNotesEntity");
                }
                // Kept so ShareCallback can return it with the result.
                this.position = intent.getIntExtra("position", 0);
                ((ShareActivity) view).showNoteShare(note);
                break;

            // Excerpt share: the cfi range, text and book id are kept only for send.
            case 3:
                startCfi = intent.getStringExtra("startcfi");
                endCfi = intent.getStringExtra("endcfi");
                abstractContent = intent.getStringExtra("noteSource");
                goodsId = intent.getStringExtra("bookid");
                ((ShareActivity) view).showMessage(abstractContent);
                break;

            // Unknown or missing sharetype: toast and close with RESULT_CANCELED.
            default:
                ((ShareActivity) view).showToast(R.string.share_null);
                ((ShareActivity) view).setResult(Activity.RESULT_CANCELED);
                ((ShareActivity) view).finish();
                break;
        }
    }

    /**
     * Set once a request is posted; ShareCallback clears it on every outcome that keeps the screen
     * open.
     */
    boolean sending = false;

    public void send() {
        forwardReview = ((ShareActivity) view).getCommentText();
        if (this.sending) {
            this.sending = false;
            return;
        }

        // A text of one or more whitespace characters and nothing else is refused with a toast.
        if (forwardReview.matches("\\s+")) {
            sending = false;
            ((ShareActivity) view).showToat(R.string.text_can_not_empty, Toast.LENGTH_SHORT);
            return;
        }

        // Locked only once the text is accepted, so a rejected text leaves the button to tap again.
        ((ShareActivity) view).lockSendButton();
        sending = true;
        // Each branch builds its own body; all three carry user_id, forward_review, mp_id and
        // p_version "1", and a JSONException clears sending.
        switch (shareType) {
            case 0:
            case 1:
                JSONObject booking = new JSONObject();
                try {
                    booking.put("user_id", userId);
                    booking.put("forward_review", forwardReview);
                    booking.put("goods_id", book.bookId);
                    booking.put("mp_id", (StringUtils2.isNotEmpty(mpId) ? mpId : "-1"));
                    booking.put("p_version", "1");// 版本说明

                    String json = booking.toString();
                    ShareCallback callback = new ShareCallback(this, 0);
                    // Book shares post the JSON string to the server URL plus the configured book
                    // path, answered by callback type 0.
                    HttpClient2.post(true, true,
                            AppEnvironment.serverUrl
                                    + SystemUtils
                                    .getConfigProperty("url.killer.share.book.today"),
                            json, callback);
                } catch (JSONException e) {
                    sending = false;
                    e.printStackTrace();
                }
                break;

            case 2:
                JSONObject noteing = new JSONObject();
                try {
                    noteing.put("user_id", userId);
                    noteing.put("forward_review", forwardReview);
                    noteing.put("note_id", note.note_id);
                    noteing.put("mp_id", (StringUtils2.isNotEmpty(mpId) ? mpId : "-1"));
                    noteing.put("p_version", "1");
                    // Note shares go through BookClubApi with the JSON object itself, answered by
                    // callback type 1.
                    BookClubApi.requestShareNoteToday(true, noteing,
                            new ShareCallback(this, 1));
                } catch (JSONException e) {
                    sending = false;
                    e.printStackTrace();
                }
                break;

            case 3:
                JSONObject infos = new JSONObject();
                try {

                    infos.put("user_id", userId);
                    infos.put("forward_review", forwardReview);
                    infos.put("goods_id", goodsId);
                    infos.put("abstract_content", abstractContent);
                    infos.put("mp_id", StringUtils2.isNotEmpty(mpId) ? mpId : "-1");
                    infos.put("cfi_start_pos", startCfi);
                    infos.put("cfi_end_pos", endCfi);
                    infos.put("p_version", "1");// 版本说明

                    String json = infos.toString();
                    ShareCallback callback = new ShareCallback(this, 2);
                    // Excerpt shares post to the configured summary path with the cfi range and
                    // text, answered by callback type 2.
                    HttpClient2.post(true,
                            true,
                            AppEnvironment.serverUrl
                                    + SystemUtils
                                    .getConfigProperty("url.killer.share.summ.today"),
                            json, callback);
                } catch (JSONException e) {
                    sending = false;
                    e.printStackTrace();
                }
                break;

        }

    }
}
