/*
 * Click handler for the content detail screen, where one class serves many buttons: the action
 * code given at construction picks the branch, and the book club entity it was built with supplies
 * the book, owner, note or abstract to act on. Most branches open another screen through an
 * Intent. The reader branches first copy the note's or abstract's source and CFI range into the
 * book entity, so that position travels with it. Actions 1 and 5 need a network connection,
 * actions 6 to 9 need a login through ActionGuard, and any action code not matched opens the
 * praise list.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.audio.StringUtils2;
import app.bookclub.BookClubApi;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailActivity;
import com.lorvolin.mprepubreader.common.share.ShareActivity;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.AbstractEntity;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;
import com.lorvolin.mprepubreader.mime.userinfo.UserInfoActivity;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;
import com.lorvolin.mprepubreader.widgets.nomal.WifiDownloadDialog;

import org.json.JSONException;
import org.json.JSONObject;

import reader.ReaderOpenGuard;
import app.pay.packet.ActionGuard;
import app.util.ToastUtils;
import viewutil.DisplayUtils;

final class ContentDetailActionListener implements View.OnClickListener {
    public final int action;
    final ContentDetailActivity activity;
    final BookClubEntity entity;

    public ContentDetailActionListener(ContentDetailActivity activity, BookClubEntity entity, int action) {
        this.action = action;
        this.activity = activity;
        this.entity = entity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            // Action 0 passes only the book, while action 2 also sends mpid and sets isCollection
            // first.
            case 0: {
                Intent intent = new Intent(activity, BookDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("book", entity.book);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                return;
            }
            case 1:
                // With contentType 0 the owner goes to the publish store screen as "cp". For other
                // types, when the owner id is not empty, the forwarding user's page opens: the
                // user's own info screen when fwdUserId matches the screen's userId, otherwise the
                // contact screen for that id.
                if (!activity.hasNetwork()) {
                    ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
                } else if (entity.contentType != 0) {
                    if (StringUtils2.isNotEmpty(entity.owner.ownerId)) {
                        Intent intent;
                        // fwdUserId must be non-null here, since equals is called on it.
                        if (entity.fwdUserId.equals(activity.userId)) {
                            intent = new Intent(activity.context, UserInfoActivity.class);
                        } else {
                            intent = new Intent(activity.context, ContactInfoActivity.class);
                            intent.putExtra("userId", entity.fwdUserId);
                        }
                        activity.context.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(activity.context, PublishStoreActivity.class);
                    intent.putExtra("cp", entity.owner);
                    activity.context.startActivity(intent);
                }
                return;
            case 2:
                // Only a book whose takeOffFlag is "0" opens, and any other value, null included,
                // makes the click do nothing.
                if ("0".equals(entity.book.takeOffFlag)) {
                    // favoriteFlag is stored on the book as a string before the book is passed on,
                    // so 1 becomes "1".
                    entity.book.isCollection = new StringBuilder().append(entity.favoriteFlag).append("").toString();
                    Intent intent = new Intent(activity.context, BookDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("book", entity.book);
                    intent.putExtras(bundle);
                    intent.putExtra("mpid", entity.mpId);
                    activity.context.startActivity(intent);
                }
                return;
            case 3:
                // Action 3 needs both the book's and the abstract's take-off flags to be "0". The
                // abstract's source and its start and end CFI overwrite the book's last-read
                // fields, and this changes the entity's own book object because book refers to
                // entity.book.
                if ("0".equals(entity.book.takeOffFlag) && "0".equals(entity.abstr.take_off_flag)) {
                    BookEntity book = entity.book;
                    AbstractEntity abstr = entity.abstr;
                    book.note_source = abstr.abstract_source;
                    book.last_read_cfi = abstr.start_cfi;
                    book.last_read_cfi_end = abstr.end_cfi;
                    Intent intent = new Intent(activity.context, ReaderActivity.class);
                    intent.putExtra("mBookEntity", entity.book);
                    intent.putExtra("fromType", 8);
                    // When canOpenReader() is false a WifiDownloadDialog shows instead. Otherwise
                    // the intent starts only when ReaderOpenGuard.interceptOpen returns false.
                    if (DisplayUtils.canOpenReader()) {
                        if (!ReaderOpenGuard.interceptOpen(activity, entity.book)) {
                            activity.startActivity(intent);
                        }
                    } else {
                        new WifiDownloadDialog(activity.context).show();
                    }
                }
                return;
            case 4:
                // This follows the same path as action 3, but the note's source content and start
                // and end CFI are written into the book.
                if ("0".equals(entity.book.takeOffFlag) && "0".equals(entity.note.take_off_flag)) {
                    Intent intent = new Intent(activity.context, ReaderActivity.class);
                    BookEntity book = entity.book;
                    NoteBaseEntity note = entity.note;
                    book.note_source = note.note_source_content;
                    book.last_read_cfi = note.note_start_cfi;
                    book.last_read_cfi_end = note.note_end_cfi;
                    intent.putExtra("mBookEntity", book);
                    intent.putExtra("fromType", 8);
                    if (DisplayUtils.canOpenReader()) {
                        if (!ReaderOpenGuard.interceptOpen(activity, entity.book)) {
                            activity.startActivity(intent);
                        }
                    } else {
                        new WifiDownloadDialog(activity.context).show();
                    }
                }
                return;
            case 5:
                // Action 5 opens sharing. Content types 0 and 1 share the book with share_other
                // set, type 2 puts the note entity in the bundle, and type 3 passes the abstract's
                // source, id and book id as separate extras. Any other type sends only from,
                // sharetype and mpid.
                if (!activity.hasNetwork()) {
                    ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(activity.context, ShareActivity.class);
                    intent.putExtra("from", 1);
                    // sharetype carries contentType unchanged, and the checks below only add the
                    // extras each type needs.
                    intent.putExtra("sharetype", entity.contentType);
                    intent.putExtra("mpid", entity.mpId);
                    int contentType = entity.contentType;
                    if (contentType != 0 && contentType != 1) {
                        if (contentType != 2) {
                            if (contentType == 3) {
                                intent.putExtra("noteSource", entity.abstr.abstract_source);
                                intent.putExtra("abstructid", entity.abstr.abs_id);
                                intent.putExtra("bookid", entity.abstr.book_id);
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("mNotesEntity", entity.note);
                            intent.putExtras(bundle);
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        intent.putExtra("share_other", true);
                        bundle.putSerializable("book", entity.book);
                        intent.putExtras(bundle);
                    }
                    activity.context.startActivity(intent);
                }
                return;
            case 6:
                if (ActionGuard.checkLogin(activity)) {
                    activity.bookClubChange = entity;
                    // isBuy must be non-null, since trim is called on it. A free book not taken
                    // yet is asked for by the same request as any other: this screen builds no
                    // free-book popup to confirm first.
                    if ("0".equals(entity.book.bookPrice) && "0".equals(entity.book.isBuy.trim())) {
                        ContentDetailActivity.requestGoodsInfo(activity, entity.book.bookId);
                        return;
                    }
                    ContentDetailActivity.requestGoodsInfo(activity, entity.book.bookId);
                }
                return;
            case 7:
                if (ActionGuard.checkLogin(activity)) {
                    ContentDetailActivity.requestClubDetail(activity, entity);
                    // The saved icon is set once the request has been sent.
                    activity.saveImg.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_save_success, 0, 0);
                }
                return;
            case 8:
                if (ActionGuard.checkLogin(activity)) {
                    // Action 8 sends the same goods info request as action 6 but does not set
                    // bookClubChange.
                    ContentDetailActivity.requestGoodsInfo(activity, entity.book.bookId);
                }
                return;
            case 9:
                // Toggle the mark on a book (type 0) or on a content item (types 1 to 3).
                if (ActionGuard.checkLogin(activity)) {
                    int contentType = entity.contentType;
                    // markFlag 0 sends an add request and any other value sends a remove request.
                    // Content items are keyed by mp_id, and books by goods_id plus the owner's id
                    // as shop_id. The callback code tells which request finished: 0 add book, 1
                    // remove book, 2 add content, 3 remove content. A contentType above 3 sends
                    // nothing.
                    if (contentType != 0) {
                        if (contentType == 1 || contentType == 2 || contentType == 3) {
                            if (entity.markFlag == 0) {
                                // If put throws, the exception is only printed, and the request
                                // still goes out with whatever fields were set.
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("user_id", activity.userId);
                                    object.put("mp_id", entity.mpId);
                                    object.put("p_version", "1");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ContentDetailActivity context = activity.context;
                                BookClubApi.addContentMark(object, new PraiseCallback2(this, 2));
                            } else {
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("user_id", activity.userId);
                                    object.put("mp_id", entity.mpId);
                                    object.put("p_version", "1");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ContentDetailActivity context = activity.context;
                                BookClubApi.removeContentMark(object, new PraiseCallback2(this, 3));
                            }
                        }
                    } else if (entity.markFlag == 0) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("user_id", activity.userId);
                            object.put("goods_id", entity.book.bookId);
                            object.put("shop_id", entity.owner.ownerId);
                            object.put("p_version", "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ContentDetailActivity context = activity.context;
                        BookClubApi.addGoodsMark(object, new PraiseCallback2(this, 0));
                    } else {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("user_id", activity.userId);
                            object.put("goods_id", entity.book.bookId);
                            object.put("shop_id", entity.owner.ownerId);
                            object.put("p_version", "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ContentDetailActivity context = activity.context;
                        BookClubApi.removeGoodsMark(object, new PraiseCallback2(this, 1));
                    }
                }
                return;
            default:
                ContentDetailActivity.openPraiseList(activity, entity);
                return;
        }
    }
}
