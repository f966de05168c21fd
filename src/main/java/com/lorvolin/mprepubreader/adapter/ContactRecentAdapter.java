package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.audio.StringUtils2;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.MessageEntity;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.jivesoftware.smack.packet.Message;

/**
 * Adapter for the recent-contacts list; each row shows one MessageEntity from items, which must
 * hold only MessageEntity objects.
 */
public final class ContactRecentAdapter extends BaseAdapter {
	/**
	 * message list
	 */
	public List items;

	/**
	 * context
	 */
	public Context context;
	Handler handler;

	/**
	 * image loader
	 */
	private ImageLoader imageLoader;

	/**
	 * initialize personal message information list
	 *
	 * @param aList
	 *            : personal message list
	 * @param handler
	 *            : handler
	 */
	public ContactRecentAdapter(Context context, List aList, Handler handler) {
		this.context = context;
		this.items = aList;
		this.handler = handler;
		// Avatars load at 200x200 and fall back to the default person image while loading or when
		// no image is found.
		this.imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
		this.imageLoader.setDefaultImage(R.drawable.default_people_img);
		this.imageLoader.setImageSize(200, 200);
	}

	public final int getCount() {
		return this.items.size();
	}

	public final Object getItem(int position) {
		return this.items.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		AvatarTextHolder holder;
		// Views are recycled: the holder is built once per inflated row and reused through the
		// view tag, so every field below must be reset on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.contact_recent_item, null);
			holder = new AvatarTextHolder();
			holder.avatarView = (CircleImageView) convertView
					.findViewById(R.id.person_img);
			holder.relationText = (TextView) convertView
					.findViewById(R.id.person_info);
			holder.lineView = (TextView) convertView
					.findViewById(R.id.person_operation);
			// Field names do not match their views: timeText holds the sender name and contentText
			// holds the formatted time; keep the id mapping when editing.
			holder.timeText = (TextView) convertView
					.findViewById(R.id.person_name);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.person_time);
			holder.nameText = ((TextView) convertView
					.findViewById(R.id.point_text));
			convertView.setTag(holder);
		} else {
			holder = (AvatarTextHolder) convertView.getTag();
		}
		holder.timeText.setText(((MessageEntity) this.items.get(position))
				.getFromName());
		holder.contentText.setText(StringUtils2.formatTime(this.context,
				((MessageEntity) this.items.get(position)).getTime()));

		// A null or empty content shows the expect_attention prompt instead of a blank line.
		if ((((MessageEntity) this.items.get(position)).getFromContent() == null)
				|| (((MessageEntity) this.items.get(position)).getFromContent()
				.equals("")))
			holder.relationText.setText(R.string.expect_attention);
		else
			holder.relationText.setText(((MessageEntity) this.items
					.get(position)).getFromContent());
		// The unread dot shows only for a count above zero; GONE is set explicitly so a recycled
		// row does not keep an old dot.
		if (((MessageEntity) this.items.get(position)).getUnread() > 0)
			holder.nameText.setVisibility(View.VISIBLE);
		else
			holder.nameText.setVisibility(View.GONE);
		// A new listener is set on every bind so a recycled button reports the current position,
		// not the one it was first built for.
		holder.lineView.setOnClickListener(new ItemClickListener3(this,
				position, 3));
		// The subscribe button is restyled only for headline messages; other types keep whatever
		// state the recycled row last had.
		if (((MessageEntity) this.items.get(position)).getType().equals(
				Message.Type.headline.toString()))
			if (((MessageEntity) this.items.get(position)).getRelation()
					.equals("0")) {
				holder.lineView.setClickable(true);
				holder.lineView.setTextColor(Color.WHITE);
				holder.lineView
						.setBackgroundResource(R.drawable.attention_btn_selector);
				holder.lineView.setText(this.context.getResources().getString(
						R.string.subscrib));
			} else {
				holder.lineView.setClickable(false);
				// A fixed grey given as a signed ARGB int; the background is cleared so the button
				// no longer looks pressable.
				holder.lineView.setTextColor(-9079435);
				holder.lineView.setBackgroundResource(0);
				holder.lineView.setText(this.context.getResources().getString(
						R.string.subscribed));
			}
		this.imageLoader.displayImage(((MessageEntity) this.items.get(position)).getFromImg(),
				holder.avatarView, null);
		return convertView;
	}

}
