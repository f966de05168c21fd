/*
 * Message handler for MessageDetailActivity, which shows a note, an mp item or a goods item
 * depending on which of noteId, mpId or goodsId is set. mode selects the job: 0 and 1 react to a
 * posted comment on goods or mp, 2 binds a detail response, 3 reloads detail and comments after
 * message 103, and any other value handles a page of comments. Network results arrive as a Bundle
 * holding the request and result JSON strings, with what 0 for a response and -1 or -2 for a
 * failure. A response counts as successful only when return_code is present and equals 0.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.BookClubEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.bookclub.BookClubApi;

final class MessageHandler extends Handler {

    public final int mode;
    final MessageDetailActivity activity;

    public MessageHandler(MessageDetailActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // The default branch is written first but is taken only for modes other than 0 to 3.
        switch(mode) {
        default: {
            // The comment list branch marks loading as finished and hides the loading state on
            // every message, including failures.
            activity.loading = false;
            if (activity.loadingLayout != null) activity.loadingLayout.setVisibility(View.GONE);
            Bundle data = message.getData();
            switch(message.what) {
            case -2:
            case -1:
                activity.resetListState();
                break;
            case 0:
                if(data == null)
                    break;
                try
                {
                    String s = (String)data.get("request");
                    String s2 = (String)data.get("result");
                    ArrayList arraylist;
                    JSONObject jsonobject;
                    // Note comments use their own parser; every other source uses the generic
                    // comment list parser.
                    if(activity.noteId != null)
                        arraylist = BookClubApi.parseNoteComments(s2);
                    else
                        arraylist = BookClubApi.parseCommentList(s2);
                    jsonobject = new JSONObject(s2);
                    // A reply without return_code leaves the list untouched, and a non-zero code
                    // resets it just as a failure does.
                    if(!jsonobject.isNull("return_code")) {
                        if(jsonobject.optInt("return_code") == 0) {
                            activity.onCommentsLoaded(new JSONObject(s), arraylist);
                        } else {
                            activity.resetListState();
                        }
                    }
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            }
            break;
        }

        // Posted goods comment: on success the input is cleared and hidden and the goods detail
        // and comments are reloaded; a non-zero return_code shows nothing.
        case 0: {
            Bundle data = message.getData();
            switch(message.what) {
            case -2:
            case -1:
                Toast.makeText(activity, R.string.comment_fail, Toast.LENGTH_SHORT).show();
                break;
            case 0:
                if (data != null) {
                    try {
                        String result = (String) data.get("result");
                        JSONObject jsonResult = new JSONObject(result);
                        if (!jsonResult.isNull("return_code") && jsonResult.optInt("return_code") == 0) {
                            activity.commentInput.setText("");
                            activity.hideCommentInput();
                            activity.loadGoodsDetail();
                            activity.loadGoodsComments(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            break;
        }

        // Same flow as mode 0, but it reloads the mp item instead.
        case 1: {
            Bundle data = message.getData();
            switch(message.what) {
            case -2:
            case -1:
                Toast.makeText(activity, R.string.comment_fail, Toast.LENGTH_SHORT).show();
                break;
            case 0:
                if (data != null) {
                    try {
                        String result = (String) data.get("result");
                        JSONObject jsonResult = new JSONObject(result);
                        if (!jsonResult.isNull("return_code") && jsonResult.optInt("return_code") == 0) {
                            activity.commentInput.setText("");
                            activity.hideCommentInput();
                            activity.loadMpDetail();
                            activity.loadMpComments(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            break;
        }

        case 2: {
            Bundle data = message.getData();
            // Loading state is cleared before the result is inspected, so it ends on success and
            // failure alike.
            activity.loading = false;
            if (activity.loadingLayout != null) {
                activity.loadingLayout.setVisibility(View.GONE);
            }
            // The list's refresh indicator is completed only when a refresh was requested and
            // loadFinished is set.
            if (activity.listView != null && activity.refreshRequested && activity.loadFinished) {
                activity.listView.onRefreshComplete();
            }
            BookClubEntity entityDetail = null;
            switch (message.what) {
                case -2:
                case -1:
                    Toast.makeText(activity, R.string.data_fail, Toast.LENGTH_SHORT).show();
                    // Failures return right after the data_fail toast.
                    return;
                case 0:
                    if (data != null) {
                        String request2 = (String) data.get("request");
                        String result2 = (String) data.get("result");
                        try {
                            JSONObject jsonResult = new JSONObject(result2);
                            if (!jsonResult.isNull("return_code") && jsonResult.optInt("return_code") == 0) {
                                // noteId is checked before goodsId; when only mpId is set, no
                                // parser runs, entityDetail stays null and data_fail is shown.
                                if (activity.noteId != null) {
                                    entityDetail = BookClubApi.parseSharedNoteDetail(result2);
                                } else if (activity.goodsId != null) {
                                    entityDetail = BookClubApi.parseBookClubDetail(result2);
                                }
                                if (entityDetail == null) {
                                    Toast.makeText(activity, R.string.data_fail, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // 已下架且下架后不可阅读时显示默认视图
                                if ("1".equals(activity.bookClub.book.takeOffFlag) && "1".equals(activity.bookClub.book.offGoodReadable)) {
                                    activity.defaultView.setVisibility(View.VISIBLE);
                                } else {
                                    // The static bind helpers run in this order on the same parsed
                                    // entity.
                                    MessageDetailActivity.bindOwnerInfo(activity, entityDetail);
                                    MessageDetailActivity.bindBookCover(activity, entityDetail);
                                    MessageDetailActivity.bindContentByType(activity, entityDetail);
                                    MessageDetailActivity.bindActions(activity, entityDetail);
                                    MessageDetailActivity.bindPraiseIcons(activity, entityDetail);
                                }
                            }
                        } catch (Exception ex) {
                            // An exception from parsing or binding is printed, and any views
                            // already bound stay as they are.
                            ex.printStackTrace();
                        }
                    }
                    break;
            }
            break;
        }

        case 3: // '\003'
            // Other message codes are ignored; when several ids are set, the first one found in
            // the order note, mp, goods decides what reloads.
            if(message.what == 103)
            {
                if(activity.noteId != null)
                {
                    activity.loadNoteDetail();
                    activity.loadNoteComments(true);
                } else
                if(activity.mpId != null)
                {
                    activity.loadMpDetail();
                    activity.loadMpComments(true);
                } else
                if(activity.goodsId != null)
                {
                    activity.loadGoodsDetail();
                    activity.loadGoodsComments(true);
                }
            }
            break;
        }
    }
}
