/*
 * Handles a click on a comment on the book detail screen, and the stored position picks the
 * action. Position 0 opens a profile: the user's own info screen when the commenter is the
 * signed-in user, otherwise the contact screen with the commenter's id as the "userId" extra. Any
 * other position builds a JSON body from the user id, book id and comment id. It sends that as a
 * delete request, and an OperationCallback of type 0 receives the reply together with this
 * listener.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.settings.AppPrefs;
import app.bookclub.BookClubApi;

import com.lorvolin.mprepubreader.book.bookdetail.BookDetailActivity;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.CommentEntity;
import com.lorvolin.mprepubreader.mime.userinfo.UserInfoActivity;

import org.json.JSONException;
import org.json.JSONObject;

final class CommentActionListener implements View.OnClickListener
{
	final CommentEntity entity;
	final ActionCommentAdapter adapter;
	public final int position;
	
	/** position 0 opens the commenter's profile, any other value deletes the comment */
	public CommentActionListener(ActionCommentAdapter adapter, CommentEntity entity, int position)
	{
		this.position = position;
		this.adapter = adapter;
		this.entity = entity;
	}
	
	@Override
	public final void onClick(View v)
	{
		CommentEntity entity = this.entity;
		
		ActionCommentAdapter adapter = this.adapter;
		
		switch (position)
		{
			case 0:
				String userId = entity.commentUserid;
				
				Intent intent;
				// commentUserid must not be null, since equals is called on it.
				if (userId.equals(AppPrefs.getInstance().getUserId()))
					intent = new Intent(adapter.context, UserInfoActivity.class);
				else
				{
					intent = new Intent(adapter.context, ContactInfoActivity.class);
					intent.putExtra("userId", entity.commentUserid);
				}
				adapter.context.startActivity(intent);
				break;
			default:
				JSONObject params = new JSONObject();
				try
				{
					Context context = adapter.context;
					params.put("user_id", AppPrefs.getInstance().getUserId());
					params.put("p_version", "1");
					// The adapter's context must be a BookDetailActivity, or this cast throws
					// ClassCastException.
					params.put("goods_id", ((BookDetailActivity) adapter.context).bookId);
					params.put("comment_id", entity.commentId);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				BookClubApi.requestDeleteBookComment(params,
						new OperationCallback(this, 0));
				break;
		}
	}
}
