/*
 * Feeds a ListView of private chat messages, drawing each one as a left or right bubble chosen by
 * the entity's sender code. getView inflates the matching layout, caches its views in a holder
 * stored as the row tag, then fills the text from the JSON "msg" field. The left avatar comes from
 * the URL passed in and the right one from the saved logo URL. A timestamp shows on the first row
 * and on any row sent long enough after the one before it. Two view types let recycled rows come
 * back with the layout that fits them.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.audio.StringUtils2;
import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.PrivateMessageActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.entity.PrivateMessageEntity;
import de.hdodenhof.circleimageview.CircleImageView;
import viewutil.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PrivateMessageAdapter extends BaseAdapter {

    Context context;
    List messages;
    private String leftAvatarUrl; // 左侧用户头像
    private String rightAvatarUrl; // 右侧用户头像
    /**
     * Shared by every row; set up once in the constructor with a 50dp target size and a default
     * picture.
     */
    private ImageLoader imageLoader;

    public PrivateMessageAdapter(PrivateMessageActivity privateMessageActivity,
                                 ArrayList privateMsgList, String leftAvatarUrl) {
        this.context = privateMessageActivity;
        messages = privateMsgList;
        this.leftAvatarUrl = leftAvatarUrl;
        // Read once here, so a logo URL saved later does not reach this adapter.
        rightAvatarUrl = AppPrefs.getInstance().getLogoUrl();

        imageLoader = new ImageLoader(privateMessageActivity, 0, 0);
        imageLoader.setImageSize(DisplayUtils.dip2px(privateMessageActivity, 50.0F), DisplayUtils.dip2px(privateMessageActivity, 50.0F));
        imageLoader.setDefaultImage(R.drawable.default_people_img);
    }

    /**
     * No row can be clicked or selected as a list item; only the avatar listeners react to taps.
     */
    public final boolean isEnabled(int position) {
        return false;
    }

    /**
     * Must match the number of distinct values getItemViewType returns, so that ListView hands
     * back a recycled view of the same layout.
     */
    public final int getViewTypeCount() {
        return 2;
    }

    public final int getCount() {
        return messages.size();
    }

    public final Object getItem(int pos) {
        return messages.get(pos);
    }

    public final long getItemId(int pos) {
        return pos;
    }

    public final int getItemViewType(int position) {
        // getView builds layouts only for 0, the left bubble, and 1, the right bubble.
        return ((PrivateMessageEntity) messages.get(position)).getMsgFrom();
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        ReaderItemHolder holder = null;
        CircleIconViewHolder viewIconHolder = null;
        View entryView = convertView;

        // The row tag holds a ReaderItemHolder for type 0 and a CircleIconViewHolder for type 1;
        // the casts on reuse depend on recycling by view type.
        if (entryView == null) {
            if (getItemViewType(position) == 0) {
                holder = new ReaderItemHolder();
                entryView = LayoutInflater.from(context).inflate(R.layout.private_message_layout_left, null);
                holder.avatar = (CircleImageView) entryView.findViewById(R.id.context_user_pic);
                holder.nameText = (TextView) entryView.findViewById(R.id.message_text);
                holder.timeText = (TextView) entryView.findViewById(R.id.message_time);
                entryView.setTag(holder);
            } else if (getItemViewType(position) == 1) {
                viewIconHolder = new CircleIconViewHolder();
                entryView = LayoutInflater.from(context).inflate(R.layout.private_message_layout_right, null);
                viewIconHolder.icon = (CircleImageView) entryView.findViewById(R.id.user_pic_right);
                viewIconHolder.title = (TextView) entryView.findViewById(R.id.message_text_right);
                viewIconHolder.subtitle = (TextView) entryView.findViewById(R.id.message_time_right);
                entryView.setTag(viewIconHolder);
            }
        } else {
            if (getItemViewType(position) == 0) {
                holder = (ReaderItemHolder) entryView.getTag();
            } else if (getItemViewType(position) == 1) {
                viewIconHolder = (CircleIconViewHolder) entryView.getTag();
            }
        }

        if (getItemViewType(position) == 0) {
            try {
                // Message content must be a JSON object with a "msg" string; on a JSONException
                // the trace is printed and the row keeps whatever a recycled view last showed.
                JSONObject jsonObject = new JSONObject(((PrivateMessageEntity) messages.get(position)).getMsgContent());
                holder.nameText.setText(jsonObject.getString("msg"));
                imageLoader.displayImage(leftAvatarUrl, holder.avatar, null);
                // The left avatar listener gets this row's position and action code 6; the right
                // one below gets only the code.
                holder.avatar.setOnClickListener(new ItemClickListener3(this, position, 6));
                // 比较这条发送时间和上一条信息发送时间的间隔，如果大于3分钟，则显示时间，否则不显示。第一条一定要显示
                if (position == 0) {
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.timeText.setText(StringUtils2.formatTime(Long.parseLong(((PrivateMessageEntity) messages.get(position)).getTime())));
                } else {
                    // Times are parsed as long numbers and the gap to the previous row must exceed
                    // 180000. Example: 1000000 then 1200000 gives 200000, so the time shows;
                    // 1000000 then 1150000 gives 150000, so it is hidden. Only JSONException is
                    // caught, so a time string that is not numeric throws out of getView.
                    if (Long.parseLong(((PrivateMessageEntity) messages.get(position)).getTime()) - Long.parseLong(((PrivateMessageEntity) messages.get(position - 1)).getTime()) > 3 * 60 * 1000) {
                        holder.timeText.setVisibility(View.VISIBLE);
                        holder.timeText.setText(StringUtils2.formatTime(Long.parseLong(((PrivateMessageEntity) messages.get(position)).getTime())));
                    } else {
                        holder.timeText.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(((PrivateMessageEntity) messages.get(position)).getMsgContent());
                viewIconHolder.title.setText(jsonObject.getString("msg"));
                imageLoader.displayImage(rightAvatarUrl, viewIconHolder.icon, null);
                viewIconHolder.icon.setOnClickListener(new ItemClickListener2(this, 6));
                // 比较这条发送时间和上一条信息发送时间的间隔，如果大于3分钟，则显示时间，否则不显示。第一条一定要显示
                if (position == 0) {
                    viewIconHolder.subtitle.setVisibility(View.VISIBLE);
                    viewIconHolder.subtitle.setText(StringUtils2.formatTime(Long.parseLong(((PrivateMessageEntity) messages.get(position)).getTime())));
                } else {
                    // Same rule as for the left bubble, compared with the previous row whatever
                    // side that row was on.
                    if (Long.parseLong(((PrivateMessageEntity) messages.get(position)).getTime()) - Long.parseLong(((PrivateMessageEntity) messages.get(position - 1)).getTime()) > 3 * 60 * 1000) {
                        viewIconHolder.subtitle.setVisibility(View.VISIBLE);
                        viewIconHolder.subtitle.setText(StringUtils2.formatTime(Long.parseLong(((PrivateMessageEntity) messages.get(position)).getTime())));
                    } else {
                        viewIconHolder.subtitle.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return entryView;
    }
}
