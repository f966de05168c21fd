/*
 * Lists replies to a note. Each row shows the replier's name, time and avatar, and the text "@name
 * content" with the "@name" part colored. The avatar and the delete button each get a
 * ReplyClickListener, with actions 0 and 1. The delete button is visible only on replies whose
 * user_id matches the session id read once in the constructor. An optional listener set through
 * setItemClickListener goes on each row root, which carries its reply as the tag so one listener
 * can tell rows apart.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.ReplayNoteEntity;

import java.util.ArrayList;
import java.util.List;

import viewutil.DisplayUtils;

public final class ReplyAdapter extends BaseAdapter
{
	/**
	 * context
	 */
	Context context;

	/**
	 * comment List
	 */
	List replies;

	/**
	 * whether its delete mode
	 */
	boolean deleteMode;

	/**
	 * imageLoader
	 */
	private ImageLoader imageLoader;

	/**
	 * inflater
	 */
	private LayoutInflater inflater;

	/**
	 * userId
	 */
	String userId;

	private View.OnClickListener itemClickListener;

	/**
	 * initialize comment list
	 *
	 * @param aList
	 *            : comments list
	 */
	public ReplyAdapter(Context context, ArrayList aList)
	{
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = context;
		this.replies = aList;
		int width = MPREpubReader.appState;
		// Read once, so getView never sees a later session change; getView calls equals on it, so
		// it must not be null.
		this.userId = CommonUtils.getSessionValue();

		this.imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
		this.imageLoader.setDefaultImage(R.drawable.default_people_img);
	}

	public final void setReplying(boolean aBoolean)
	{
		this.deleteMode = aBoolean;
	}

	public final void setItemClickListener(View.OnClickListener listener)
	{
		this.itemClickListener = listener;
	}

	public final int getCount()
	{
		// size() is called directly, so the list must be non-null.
		return this.replies.size();
	}

	public final Object getItem(int position)
	{
		return this.replies.get(position);
	}

	public final long getItemId(int position)
	{
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		ReplyViewHolder holder;
		ReplayNoteEntity replayNoteEntity = (ReplayNoteEntity) this.replies.get(position);
		if (convertView == null)
		{
			convertView = this.inflater.inflate(R.layout.replay_list_item, null);
			holder = new ReplyViewHolder();
			holder.itemRoot = convertView.findViewById(R.id.item_root);
			holder.usernameText = (TextView) convertView.findViewById(R.id.context_username);
			holder.contentText = (TextView) convertView.findViewById(R.id.item_txt);
			holder.timeText = (TextView) convertView.findViewById(R.id.context_time);
			holder.deleteButton = (TextView) convertView.findViewById(R.id.context_item_delete);
			holder.userPic = (ImageView) convertView.findViewById(R.id.context_user_pic);
			convertView.setTag(holder);
		}
		else
			holder = (ReplyViewHolder) convertView.getTag();

		holder.usernameText.setText(replayNoteEntity.name);
		holder.timeText.setText(replayNoteEntity.time);

		holder.contentText.setText("@" + replayNoteEntity.replay_name
				+ " " + replayNoteEntity.content);
		// 创建一个 SpannableString对象
		SpannableString sp = new SpannableString(holder.contentText.getText());

		// The span covers "@" plus replay_name: for replay_name "Ann", indices 0 to 4 give "@Ann"
		// without the following space; replay_name must be non-null.
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#3badfc")),
				0, replayNoteEntity.replay_name.length() + 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.contentText.setText(sp);

		this.imageLoader.displayImage(DisplayUtils.getImageUrl(replayNoteEntity.user_logo),
				holder.userPic, null);

		holder.userPic.setOnClickListener(new ReplyClickListener(this,
				replayNoteEntity, 0));

		if (this.userId.equals(replayNoteEntity.user_id))
			holder.deleteButton.setVisibility(View.VISIBLE);
		else
			holder.deleteButton.setVisibility(View.INVISIBLE);
		holder.deleteButton.setOnClickListener(new ReplyClickListener(this, replayNoteEntity, 1));

		holder.itemRoot.setTag(replayNoteEntity);
		// With no listener set, the root keeps any listener a recycled view already had.
		if (this.itemClickListener != null)
			holder.itemRoot.setOnClickListener(this.itemClickListener);

		// Colors are set on every bind, overriding whatever the layout defines.
		holder.usernameText.setTextColor(Color.parseColor("#333434"));
		holder.timeText.setTextColor(Color.parseColor("#a8a8a8"));
		holder.contentText.setTextColor(Color.parseColor("#373737"));
		return convertView;
	}

}
