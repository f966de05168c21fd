/*
 * One click listener class serves many controls on the message detail screen, and the action code
 * fixed at construction picks what a click does. Each branch reads the shared BookClubEntity and
 * fields of MessageDetailActivity (userId, noteId, goodsId, network state). It then either starts
 * another screen with extras built from the entity, or posts a JSON request whose reply goes to a
 * callback. Most branches first check the network and show a toast instead when offline. Some
 * branches write into the entity's book before passing it on, so later clicks see those changes.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.audio.StringUtils2;
import app.bookclub.BookClubApi;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.settings.SystemUtils;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailActivity;
import com.lorvolin.mprepubreader.common.share.ShareActivity;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.mime.userinfo.UserInfoActivity;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;
import com.lorvolin.mprepubreader.widgets.nomal.WifiDownloadDialog;

import http.HttpClient2;
import http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class MessageDetailClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick. Values 0 to 7 have their own branches and any other value
     * opens the praise list. The field is final, so each control needs its own listener instance.
     */
    public final int action;
    final MessageDetailActivity activity;
    /**
     * The entity is read when the click happens, not when the listener is built, so favoriteFlag
     * and markFlag at click time decide which request is sent.
     */
    final BookClubEntity clubEntity;

    public MessageDetailClickListener(MessageDetailActivity activity, BookClubEntity clubEntity, int action) {
        this.action = action;
        this.activity = activity;
        this.clubEntity = clubEntity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // Being offline stops the branch with a toast; no screen is opened and nothing is
                // sent.
                if (!activity.hasNetwork()) {
                    CommonUtils.showToastFromResource(activity.context, R.string.net_exception, activity.context, Toast.LENGTH_SHORT);
                } else if (clubEntity.contentType != 0) {
                    if (StringUtils2.isNotEmpty(clubEntity.owner.ownerId)) {
                        Intent intent;
                        // When the forwarding user is the signed-in user, the own-profile screen
                        // opens with no extras; anyone else gets the contact screen keyed by
                        // fwdUserId.
                        if (clubEntity.fwdUserId.equals(activity.userId)) {
                            intent = new Intent(activity.context, UserInfoActivity.class);
                        } else {
                            intent = new Intent(activity.context, ContactInfoActivity.class);
                            intent.putExtra("userId", clubEntity.fwdUserId);
                        }
                        activity.context.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(activity.context, PublishStoreActivity.class);
                    intent.putExtra("cp", clubEntity.owner);
                    activity.context.startActivity(intent);
                }
                return;
            case 1:
                // The detail screen opens only when the book's takeOffFlag is exactly "0"; any
                // other value, null included, ignores the click without a toast.
                if ("0".equals(clubEntity.book.takeOffFlag)) {
                    // Turns the int favoriteFlag into text (1 becomes "1") and stores it on the
                    // book object itself, so the detail screen receives the current favourite
                    // state inside the serialized book.
                    clubEntity.book.isCollection = new StringBuilder().append(clubEntity.favoriteFlag).append("").toString();
                    Intent intent = new Intent(activity.context, BookDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("book", clubEntity.book);
                    intent.putExtras(bundle);
                    intent.putExtra("mpid", clubEntity.mpId);
                    activity.context.startActivity(intent);
                }
                return;
            case 2:
                // Both the book and the abstract must carry takeOffFlag "0" before the reader
                // opens.
                if ("0".equals(clubEntity.book.takeOffFlag) && "0".equals(clubEntity.abstr.take_off_flag)) {
                    // Overwrites the book's last read position with the abstract's start position,
                    // so the reader opens at the abstract. This changes the entity's book for
                    // later clicks too.
                    clubEntity.book.last_read_cfi = clubEntity.abstr.start_cfi;
                    Intent intent = new Intent(activity.context, ReaderActivity.class);
                    intent.putExtra("mBookEntity", clubEntity.book);
                    // When canOpenReader returns false, the download dialog is shown instead and
                    // the reader is not started.
                    if (viewutil.DisplayUtils.canOpenReader()) {
                        activity.startActivity(intent);
                    } else {
                        WifiDownloadDialog wifiDownloadDialog = new WifiDownloadDialog(activity.context);
                        wifiDownloadDialog.show();
                    }
                }
                return;
            case 3:
                if ("0".equals(clubEntity.book.takeOffFlag) && "0".equals(clubEntity.note.take_off_flag)) {
                    Intent intent = new Intent(activity.context, ReaderActivity.class);
                    BookEntity book = clubEntity.book;
                    // Same flow as the abstract case, but the reader is positioned at the note's
                    // start position.
                    book.last_read_cfi = clubEntity.note.note_start_cfi;
                    intent.putExtra("mBookEntity", book);
                    if (viewutil.DisplayUtils.canOpenReader()) {
                        activity.startActivity(intent);
                    } else {
                        WifiDownloadDialog wifiDownloadDialog = new WifiDownloadDialog(activity.context);
                        wifiDownloadDialog.show();
                    }
                }
                return;
            case 4:
                if (!activity.hasNetwork()) {
                    CommonUtils.showToastFromResource(activity.context, R.string.net_exception, activity.context, Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(activity.context, ShareActivity.class);
                    intent.putExtra("sharetype", clubEntity.contentType);
                    // A non-null noteId makes the share target the note and selects request code
                    // 101. Otherwise the mpId is shared and code 102 is used, so the activity's
                    // result handling can tell the two apart.
                    if (activity.noteId != null) {
                        intent.putExtra("noteId", activity.noteId);
                    } else {
                        intent.putExtra("mpid", clubEntity.mpId);
                    }
                    // Type 2 adds the serialized note and type 3 adds the abstract's source and
                    // ids. Other types send only sharetype and the id chosen above.
                    switch (clubEntity.contentType) {
                        case 2:
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("mNotesEntity", clubEntity.note);
                            intent.putExtras(bundle);
                            break;
                        case 3:
                            intent.putExtra("noteSource", clubEntity.abstr.abstract_source);
                            intent.putExtra("abstructid", clubEntity.abstr.abs_id);
                            intent.putExtra("bookid", clubEntity.abstr.book_id);
                            break;
                    }
                    if (activity.noteId != null) {
                        activity.startActivityForResult(intent, 101);
                    } else {
                        activity.startActivityForResult(intent, 102);
                    }
                }
                return;
            case 5:
                if (!activity.hasNetwork()) {
                    CommonUtils.showToastFromResource(activity.context, R.string.net_exception, activity.context, Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(activity.context, MainNotesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("book", clubEntity.book);
                    // goodsId comes from the activity while the book comes from the entity; both
                    // go in one bundle together with mpid.
                    bundle.putString("goodsId", activity.goodsId);
                    intent.putExtra("mpid", clubEntity.mpId);
                    intent.putExtras(bundle);
                    activity.context.startActivity(intent);
                }
                return;
            case 6:
                JSONObject jsonObject;
                if (!activity.hasNetwork()) {
                    CommonUtils.showToastFromResource(activity.context, R.string.net_exception, activity.context, Toast.LENGTH_SHORT);
                } else if (clubEntity.contentType != 0) {
                    // favoriteFlag 0 sends a save request and any other value sends the matching
                    // cancel request.
                    if (clubEntity.favoriteFlag == 0) {
                        jsonObject = new JSONObject();
                        try {
                            jsonObject.put("user_id", activity.userId);
                            jsonObject.put("p_version", "1");
                            if (activity.noteId != null) {
                                jsonObject.put("note_id", activity.noteId);
                                // The endpoint is the server URL followed by the configured path
                                // for the named key; the body is the JSON text.
                                HttpClient2.post(true, false, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.save.note"),
                                        jsonObject.toString(), activity.commentCallback);
                            } else {
                                jsonObject.put("mp_id", clubEntity.mpId);
                                HttpClient2.post(true, false, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.share.collection"),
                                        jsonObject.toString(), activity.commentCallback);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        jsonObject = new JSONObject();
                        try {
                            jsonObject.put("user_id", activity.userId);
                            jsonObject.put("p_version", "1");
                            if (activity.noteId != null) {
                                jsonObject.put("note_id", activity.noteId);
                                HttpClient2.post(true, false, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.unsave.note"),
                                        jsonObject.toString(), activity.commentCallback);
                            } else {
                                jsonObject.put("mp_id", clubEntity.mpId);
                                HttpClient2.post(true, false, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.cancle.share.collection"),
                                        jsonObject.toString(), activity.commentCallback);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (clubEntity.favoriteFlag == 0) {
                    // The second argument tells the callback which request it answers: 0 here for
                    // adding, 1 below for cancelling.
                    ResultCallback callback = new SaveStateCallback(this, 0);
                    jsonObject = new JSONObject();
                    try {
                        AppPrefs.getInstance().getClass();
                        // This branch takes the user id from AppPrefs, while the cancel branch
                        // below uses activity.userId.
                        jsonObject.put("user_id", AppPrefs.getUserId());
                        jsonObject.put("goods_id", clubEntity.book.bookId);
                        jsonObject.put("shop_id", clubEntity.owner.ownerId);
                        jsonObject.put("p_version", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The post sits outside the try block, so the request is still sent if a put
                    // failed, carrying only the fields added before the failure.
                    HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.book.collection"),
                            jsonObject.toString(), callback);
                } else {
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("user_id", activity.userId);
                        jsonObject.put("p_version", "1");
                        jsonObject.put("goods_id", clubEntity.book.bookId);
                        jsonObject.put("shop_id", clubEntity.owner.ownerId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ResultCallback callback = new SaveStateCallback(this, 1);
                    HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl,
                            "url.killer.cancle.bookfriend.collection"), jsonObject.toString(), callback);
                }
                return;
            case 7:
                JSONObject jsonObject2;
                if (!activity.hasNetwork()) {
                    CommonUtils.showToastFromResource(activity.context, R.string.net_exception, activity.context, Toast.LENGTH_SHORT);
                } else {
                    // Only content types 0 and 1 send a praise request; any other type does
                    // nothing after the network check.
                    switch (clubEntity.contentType) {
                        case 0:
                            // markFlag 0 sends a praise and anything else sends an unpraise. Books
                            // are identified by goods_id and shop_id.
                            if (clubEntity.markFlag == 0) {
                                jsonObject2 = new JSONObject();
                                try {
                                    jsonObject2.put("user_id", activity.userId);
                                    jsonObject2.put("goods_id", clubEntity.book.bookId);
                                    jsonObject2.put("shop_id", clubEntity.owner.ownerId);
                                    jsonObject2.put("p_version", "1");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // PraiseCallback codes 0 to 3 mark which of the four requests
                                // answered: book praise, book unpraise, share praise, share
                                // unpraise.
                                ResultCallback callback = new PraiseCallback(this, 0);
                                BookClubApi.requestSendBookPraise(jsonObject2, callback);
                            } else {
                                jsonObject2 = new JSONObject();
                                try {
                                    jsonObject2.put("user_id", activity.userId);
                                    jsonObject2.put("goods_id", clubEntity.book.bookId);
                                    jsonObject2.put("shop_id", clubEntity.owner.ownerId);
                                    jsonObject2.put("p_version", "1");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ResultCallback callback = new PraiseCallback(this, 1);
                                BookClubApi.requestSendBookUnparise(jsonObject2, callback);
                            }
                            break;
                        case 1:
                            // Shares are identified only by mp_id, with the same praise/unpraise
                            // choice on markFlag.
                            if (clubEntity.markFlag == 0) {
                                jsonObject2 = new JSONObject();
                                try {
                                    jsonObject2.put("user_id", activity.userId);
                                    jsonObject2.put("mp_id", clubEntity.mpId);
                                    jsonObject2.put("p_version", "1");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ResultCallback callback = new PraiseCallback(this, 2);
                                BookClubApi.requestSendSharePraise(jsonObject2, callback);
                            } else {
                                jsonObject2 = new JSONObject();
                                try {
                                    jsonObject2.put("user_id", activity.userId);
                                    jsonObject2.put("mp_id", clubEntity.mpId);
                                    jsonObject2.put("p_version", "1");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ResultCallback callback = new PraiseCallback(this, 3);
                                BookClubApi.requestSendShareUnparise(jsonObject2, callback);
                            }
                            break;
                    }
                }
                return;
            default:
                // Every unlisted action code opens the praise list. It uses the activity's goodsId
                // as the book id, along with the entity's mpId and content type.
                if (!activity.hasNetwork()) {
                    CommonUtils.showToastFromResource(activity.context, R.string.net_exception, activity.context, Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(activity.context, BookPraiseListActivity.class);
                    intent.putExtra("bookid", activity.goodsId);
                    intent.putExtra("mpid", clubEntity.mpId);
                    intent.putExtra("type", clubEntity.contentType);
                    activity.context.startActivity(intent);
                }
        }
    }
}
