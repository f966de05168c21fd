/*
 * Message handler for ContentDetailActivity, with mode picking one of four jobs: reloading content
 * after message 103, delivering a page of comments, or reacting to a posted comment or reply.
 * Network results arrive as a Bundle holding the request and result JSON strings; what 0 means a
 * response arrived, while -1 and -2 are failures. A result counts as successful only when
 * return_code is present and equals 0. A successful post clears and hides the input, reloads
 * content and comments, and broadcasts action_refresh_item carrying the activity's mpId as id.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.bookclub.BookClubApi;
import app.util.ToastUtils;

final class ContentDetailHandler extends Handler {

    /**
     * 0 reloads on message 103, 1 handles the comment list, 2 a posted comment, and any other
     * value a posted reply.
     */
    public final int mode;
    final ContentDetailActivity activity;

    public ContentDetailHandler(ContentDetailActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (mode) {
            case 0:
                // Other message codes are ignored in this mode.
                if (message.what == 103) {
                    activity.loadContent();
                    ContentDetailActivity.loadUserComments(activity, true);
                }
                break;

            case 1:
                // The loading flag is cleared on every list message, including failures.
                activity.loading = false;
                if (activity.loadingStateLayout != null) {
                    activity.loadingStateLayout.setVisibility(View.GONE);
                }
                Bundle bundle = message.getData();
                switch (message.what) {
                    case 0:
                        if (bundle != null) {
                            try {
                                String request = (String) bundle.get("request");
                                String result = (String) bundle.get("result");
                                // The list is parsed before the code is checked but is only used
                                // when return_code is 0.
                                ArrayList entities = BookClubApi.parseCommentList(result);
                                JSONObject jsonResult = new JSONObject(result);
                                // A reply without return_code changes nothing: neither
                                // onCommentsLoaded nor resetList runs.
                                if (!jsonResult.isNull("return_code")) {
                                    if (jsonResult.optInt("return_code") == 0) {
                                        activity.onCommentsLoaded(new JSONObject(request), entities);
                                    } else {
                                        activity.resetList();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    // Both failure codes reset the list, just as a non-zero return_code does.
                    case -2:
                    case -1:
                        activity.resetList();
                        break;
                }
                break;

            case 2:
                Bundle comment = message.getData();
                switch (message.what) {
                    case 0:
                        if (comment != null) {
                            try {
                                String result = (String) comment.get("result");
                                JSONObject jsonResult = new JSONObject(result);
                                // A missing or non-zero return_code leaves the input as typed and
                                // shows no toast.
                                if (!jsonResult.isNull("return_code") && jsonResult.optInt("return_code") == 0) {
                                    activity.commentInput.setText("");
                                    activity.hideCommentInput();
                                    activity.loadContent();
                                    // After a comment the general comment list is reloaded; the
                                    // reply branch below reloads user comments instead.
                                    ContentDetailActivity.loadComments(activity, true);
                                    Intent intent = new Intent("action_refresh_item");
                                    intent.putExtra("id", activity.mpId);
                                    activity.context.sendBroadcast(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case -2:
                    case -1:
                        // Only transport failures show comment_fail.
                        ToastUtils.show(R.string.comment_fail, Toast.LENGTH_SHORT);
                        break;
                }
                break;

            // Same flow as mode 2, except that loadUserComments is called instead of loadComments.
            default:
                Bundle reply = message.getData();
                switch (message.what) {
                    case 0:
                        if (reply != null) {
                            try {
                                String result = (String) reply.get("result");
                                JSONObject jsonResult = new JSONObject(result);
                                if (!jsonResult.isNull("return_code") && jsonResult.optInt("return_code") == 0) {
                                    activity.commentInput.setText("");
                                    activity.hideCommentInput();
                                    activity.loadContent();
                                    ContentDetailActivity.loadUserComments(activity, true);
                                    Intent intent = new Intent("action_refresh_item");
                                    intent.putExtra("id", activity.mpId);
                                    activity.context.sendBroadcast(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case -2:
                    case -1:
                        ToastUtils.show(R.string.comment_fail, Toast.LENGTH_SHORT);
                        break;
                }
                break;
        }
    }
}
