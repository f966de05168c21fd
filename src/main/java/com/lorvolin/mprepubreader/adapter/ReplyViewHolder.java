/*
 * Caches one reply row's views so ReplyAdapter looks them up only when the row is first inflated.
 */
package com.lorvolin.mprepubreader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ReplyViewHolder
{
	TextView deleteButton;
	TextView contentText;
	TextView usernameText;
	TextView timeText;
	View itemRoot;
	ImageView userPic;
}
