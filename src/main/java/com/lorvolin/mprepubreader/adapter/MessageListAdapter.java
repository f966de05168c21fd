/*
 * Shows one of two message lists from a single raw list. With viewType 0, each entry is cast to
 * PrivateSessionEntity and drawn as a session row; with any other value, it is cast to
 * SystemMessageEntity and drawn as a system-message row. viewType is fixed in the constructor, and
 * both constructor branches set the same fields, so it changes only getView. Rows are recycled
 * through convertView with their holder kept in the plain tag, and avatars load through one
 * ImageLoader sized to 50 dp square.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.entity.PrivateSessionEntity;
import com.lorvolin.mprepubreader.entity.SystemMessageEntity;
import de.hdodenhof.circleimageview.CircleImageView;
import viewutil.DisplayUtils;
import app.audio.StringUtils2;

import java.util.List;

public final class MessageListAdapter extends BaseAdapter {
   /**
    * Every entry must match the entity class for viewType, since getView casts without checking.
    */
   public List list;
   public final int viewType;
   Context context;
   private ImageLoader imageLoader;

   public MessageListAdapter(FragmentActivity activity, List items, int type) {
      this.viewType = type;
      // Both cases build identical state.
      switch(type) {
      case 0:
         this.context = activity;
         this.list = items;
         // The 50 dp target size is converted to pixels for this screen.
         this.imageLoader = new ImageLoader(activity, DisplayUtils.dip2px(activity, 50.0F), DisplayUtils.dip2px(activity, 50.0F));
         break;
      default:
         this.context = activity;
         this.list = items;
         this.imageLoader = new ImageLoader(activity, DisplayUtils.dip2px(activity, 50.0F), DisplayUtils.dip2px(activity, 50.0F));
      }
   }

   @Override
   public final int getCount() {
      switch(this.viewType) {
      case 0:
         return this.list.size();
      default:
         return this.list.size();
      }
   }

   @Override
   public final Object getItem(int position) {
      switch(this.viewType) {
      case 0:
         return this.list.get(position);
      default:
         return this.list.get(position);
      }
   }

   @Override
   public final long getItemId(int position) {
      switch(this.viewType) {
      case 0:
         return (long)position;
      default:
         return (long)position;
      }
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      String date;
      switch(this.viewType) {
      case 0:
         MessageViewHolder sessionHolder;
         View view;
         if(convertView == null) {
            sessionHolder = new MessageViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.private_session_item, null);
            sessionHolder.avatar = (CircleImageView)view.findViewById(R.id.session_item_img);
            sessionHolder.icon = (ImageView)view.findViewById(R.id.session_item_point);
            // messageText is bound to the name_text view and shows the session name, while
            // nameText shows its content.
            sessionHolder.messageText = (TextView)view.findViewById(R.id.name_text);
            sessionHolder.nameText = (TextView)view.findViewById(R.id.content_text);
            sessionHolder.timeText = (TextView)view.findViewById(R.id.time_text);
            view.setTag(sessionHolder);
         } else {
            sessionHolder = (MessageViewHolder)convertView.getTag();
            view = convertView;
         }

         this.imageLoader.displayImage(((PrivateSessionEntity)this.list.get(position)).getIconUrl(), sessionHolder.avatar, null);
         sessionHolder.messageText.setText(((PrivateSessionEntity)this.list.get(position)).getName());
         sessionHolder.nameText.setText(((PrivateSessionEntity)this.list.get(position)).getContent());
         Context context = this.context;
         // getTime must hold epoch milliseconds as a decimal string, since the value is compared
         // with System.currentTimeMillis; otherwise parseLong throws.
         long time = Long.parseLong(((PrivateSessionEntity)this.list.get(position)).getTime());
         // Relative time since the message, in the largest fitting unit
         long interval = System.currentTimeMillis() - time;
         // Integer division truncates at each unit. Under ten minutes shows "just", and 90 minutes
         // (5,400,000 ms) gives 1 plus the hours suffix. A month counts as 30 days and a year as
         // twelve such months, 360 days. A time in the future gives a negative interval and also
         // shows "just".
         if(interval < 600000L) {
            date = context.getString(R.string.just);
         } else if(interval < 3600000L) {
            date = interval / 1000L / 60L + context.getString(R.string.before_min);
         } else if(interval < 86400000L) {
            date = interval / 1000L / 60L / 60L + context.getString(R.string.before_hour);
         } else if(interval < 2592000000L) {
            date = interval / 1000L / 60L / 60L / 24L + context.getString(R.string.before_day);
         } else if(interval < 31104000000L) {
            date = interval / 1000L / 60L / 60L / 24L / 30L + context.getString(R.string.before_month);
         } else {
            date = interval / 1000L / 60L / 60L / 24L / 30L / 12L + context.getString(R.string.before_year);
         }

         sessionHolder.timeText.setText(date);
         // The point icon shows only when the read flag is "1".
         if(((PrivateSessionEntity)this.list.get(position)).getReaded().equals("1")) {
            sessionHolder.icon.setVisibility(View.VISIBLE);
         } else {
            sessionHolder.icon.setVisibility(View.GONE);
         }

         return view;
      default:
         NoteItemHolder4 noteHolder;
         View rowView;
         if(convertView == null) {
            noteHolder = new NoteItemHolder4();
            rowView = LayoutInflater.from(this.context).inflate(R.layout.system_message_item, null);
            noteHolder.avatar = (CircleImageView)rowView.findViewById(R.id.system_message_icon);
            noteHolder.titleText = (TextView)rowView.findViewById(R.id.action_text);
            noteHolder.subtitleText = (TextView)rowView.findViewById(R.id.content_text);
            noteHolder.detailText = (TextView)rowView.findViewById(R.id.time_text);
            noteHolder.icon = (ImageView)rowView.findViewById(R.id.system_item_point);
            rowView.setTag(noteHolder);
         } else {
            noteHolder = (NoteItemHolder4)convertView.getTag();
            rowView = convertView;
         }

         this.imageLoader.displayImage(((SystemMessageEntity)this.list.get(position)).getFromImg(), noteHolder.avatar, null);
         // A new listener on each bind keeps the current position, with type 8 for this avatar.
         noteHolder.avatar.setOnClickListener(new ItemClickListener3(this, position, 8));
         // Only subscription notices set the title and text; for other types both are cleared.
         if(((SystemMessageEntity)this.list.get(position)).getNotifyType().equals("app:user_subscription")) {
            noteHolder.titleText.setText(R.string.focus);
            noteHolder.subtitleText.setText(((SystemMessageEntity)this.list.get(position)).getFromName() + this.context.getString(R.string.subscrib_you));
         } else {
            noteHolder.titleText.setText("");
            noteHolder.subtitleText.setText("");
         }

         noteHolder.detailText.setText(StringUtils2.formatTime(this.context, ((SystemMessageEntity)this.list.get(position)).getTime()));
         if(((SystemMessageEntity)this.list.get(position)).readed.equals("1")) {
            noteHolder.icon.setVisibility(View.VISIBLE);
         } else {
            noteHolder.icon.setVisibility(View.GONE);
         }

         return rowView;
      }
   }
}
