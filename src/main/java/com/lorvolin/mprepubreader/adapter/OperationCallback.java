/*
 * Handles the reply to a list action's network request, and type picks how target is used. On
 * success, type 0 removes a comment and reloads the book detail, type 1 removes a followed entry
 * and sends refresh broadcasts, type 2 reloads notes when return_code is "0", and any other type
 * removes a reply and broadcasts note refreshes. Failures show a toast chosen by type.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailActivity;

import http.HttpClient2;
import http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ToastUtils;

final class OperationCallback implements ResultCallback
{
	/** 0: comment delete 1: unfollow 2: request checked by return_code, other: reply delete */
	private final int type;
	/**
	 * target must match type: each success branch casts it to one concrete class, so a mismatched
	 * pair throws ClassCastException.
	 */
	final Object target;

	public OperationCallback(Object target, int type)
	{
		this.type = type;
		this.target = target;
	}

	@Override
	public void onSuccess(String response)
	{
		Intent intent = null;

		switch (this.type)
		{
			case 2:
			{
				if (HttpClient2.isSuccess(response))
				{
					try
					{
						JSONObject object = new JSONObject(response);
						String value = object.optString("return_code");

						// Only a return_code of exactly "0" reloads; a missing code yields an
						// empty string from optString, so nothing happens.
						if (value.equals("0"))
						{
							NoteListAdapter4 noteListAdapter4 = (NoteListAdapter4) target;
							noteListAdapter4.activity.loadNotes(true);
						}

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				break;
			}
			case 0: {
				if (HttpClient2.isSuccess(response)) {
					CommentActionListener commentActionListener = (CommentActionListener) target;
					// The comment is removed before notifyDataSetChanged so the list drops its
					// row.
					commentActionListener.adapter.items.remove(commentActionListener.entity);
					ActionCommentAdapter commentAdapter = commentActionListener.adapter;
					commentAdapter.notifyDataSetChanged();
					BookDetailActivity detailActivity = (BookDetailActivity) commentAdapter.context;
					detailActivity.presenter.loadData(true);
					break;
				}
				break;
			}
			case 1:
				if (HttpClient2.isSuccess(response))
				{
					intent = new Intent("com.servicedata.updatefllow");

					ShopSortClickListener shopSortClickListener = (ShopSortClickListener) target;
					shopSortClickListener.adapter.context.sendBroadcast(intent);
					FocusBookmarkAdapter adapter = shopSortClickListener.adapter;
					adapter.items.remove(shopSortClickListener.sortModel);
					((Handler) adapter.dateOrHandler).sendEmptyMessage(1);

					adapter.notifyDataSetChanged();

					intent = new Intent("action_refresh_mine");
					adapter.context.sendBroadcast(intent);
				}
				else
				{
					ToastUtils.show(R.string.unfocus_fail, Toast.LENGTH_SHORT);
				}
				break;
			default:
			{
				if (HttpClient2.isSuccess(response))
				{
					ReplyClickListener replyClickListener = (ReplyClickListener) target;
					replyClickListener.adapter.replies.remove(replyClickListener.note);

					ReplyAdapter adapter = replyClickListener.adapter;
					adapter.notifyDataSetChanged();

					intent = new Intent("action_refrash_notes_delete");
					adapter.context.sendBroadcast(intent);

					adapter.context.sendBroadcast(new Intent("action_refrash_notes"));
				}
				else
				{
					ToastUtils.show(R.string.del_replay_fail, Toast.LENGTH_SHORT);
				}
			}
			break;
		}
	}

	@Override
	public void onFail(String message)
	{
		int toastId;

		switch (this.type)
		{
			case 0:
				toastId = R.string.delete_fail;
				break;
			case 1:
				toastId = R.string.unfocus_fail;
				break;
			case 2:
				toastId = R.string.request_fail;
				break;
			default:
				// Other types show the failure message text as given.
				ToastUtils.show(message);
				return;
		}
		ToastUtils.show(toastId, Toast.LENGTH_SHORT);
	}

	@Override
	public void onCancel()
	{
		// Only type 2 reports a cancelled request; other types stay silent.
		if (this.type == 2)
			ToastUtils.show(R.string.request_fail, Toast.LENGTH_SHORT);

	}

}
