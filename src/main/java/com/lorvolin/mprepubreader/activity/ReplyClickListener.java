/*
 * Sends the text typed in a CommentListWebView's reply box as a reply to the comment held in its
 * replyEntity. It posts goodsId, commentId, userId, content and replayUid to the gateway's reply
 * endpoint for the current user. The request runs on the IO scheduler, and CommentPostObserver
 * handles the result on the main thread.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;

import com.lorvolin.mprepubreader.book.bookdetail.PostCommentService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import http.RetrofitClient;

final class ReplyClickListener
    implements android.view.View.OnClickListener
{

    final CommentListWebView commentView;

    ReplyClickListener(CommentListWebView commentWebView)
    {
        commentView = commentWebView;
    }

    @Override
    public final void onClick(View view)
    {
    	
    	CommentListWebView activity = commentView;

        String content = activity.replyEdit.getText().toString().trim();
        // Text that is empty after trimming sends nothing, so whitespace-only replies are dropped
        // without feedback.
        if (content.length() == 0)
        {
            return;
        }

        String goodsId = activity.goodsId;
        String replyCommentId = activity.replyEntity.commentId;
        String receiverId = activity.replyEntity.replayUid;

        String userId = AppPrefs.getSingleton().getUserId();
        HashMap<String,String> replyMap = new HashMap<String,String>();
        replyMap.put("goodsId", goodsId);
        replyMap.put("commentId", replyCommentId);
        replyMap.put("userId", userId);
        replyMap.put("content", content);
        replyMap.put("replayUid",receiverId);
        // The user id also ends the URL path, e.g. ".../comment/replay/42" for user 42.
        RetrofitClient.getInstance().getRetrofit().create(PostCommentService.class).post(AppEnvironment.apiGatewayUrl + "/pfrs/v1/goods/comment/replay/" + userId, replyMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CommentPostObserver(activity));
    }
}
