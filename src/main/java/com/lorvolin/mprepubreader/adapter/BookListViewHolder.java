/*
 * Holds the time, user name, praise count, avatar, content and reply-name views for one list row.
 */
package com.lorvolin.mprepubreader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class BookListViewHolder
{

	TextView timeText;

	TextView userNameText;

	TextView praiseNumText;

	ImageView userPicView;

	TextView contentText;
	TextView replyNameText;
}
