/*
 * Lists users as rows, one per UserInfoEntity, showing avatar, nickname and time. getView inflates
 * parise_list_item only when no recycled view is passed, caching its child views in an
 * ImageTextViewHolder stored as the view tag. Each bind resets the avatar to the default image
 * before ImageLoader fetches the user's logo, then attaches a click listener carrying the entity.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.UserInfoEntity;

import app.audio.StringUtils2;
import viewutil.DisplayUtils;
import app.settings.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public final class PraiseListAdapter extends BaseAdapter {

    Context context;
    /**
     * Raw list whose elements getView casts to UserInfoEntity; the constructor stores the caller's
     * list directly.
     */
    private List items;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;

    public PraiseListAdapter(final Context mContext, final ArrayList entryList) {
        this.context = mContext;
        this.items = entryList;
        // "layout_inflater" is the Context.LAYOUT_INFLATER_SERVICE key, so this yields the
        // context's LayoutInflater.
        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        int mImageResource = R.drawable.default_people_img;
        // The loader uses the application instance rather than this context, falls back to
        // default_people_img and sizes images to a square of icon_width pixels.
        this.imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        this.imageLoader.setDefaultImage(mImageResource);
        int size = this.context.getResources().getDimensionPixelSize(R.dimen.icon_width);
        this.imageLoader.setImageSize(size, size);
        AppPrefs.getInstance();
        AppPrefs.getUserId();
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int pos) {
        return this.items.get(pos);
    }

    @Override
    public final long getItemId(int pos) {
        return pos;
    }

    @Override
    public final View getView(final int pos, View convertView, ViewGroup parent) {
        ImageTextViewHolder holder;
        UserInfoEntity entity = (UserInfoEntity)this.items.get(pos);
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.parise_list_item, null);
            holder = new ImageTextViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.context_user_pic);
            // The avatar side is (screen width - 270) / 8 pixels with integer division, e.g. (1080
            // - 270) / 8 = 101 px on a 1080 px screen; it is set only when the row is inflated.
            int iconSize = (DisplayUtils.getScreenWidth(this.context) - 270) / 8;
            ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
            layoutParams.setMargins(10, 10, 10, 10);
            holder.icon.setLayoutParams(layoutParams);
            holder.subtitle = (TextView)convertView.findViewById(R.id.context_username);
            holder.title = (TextView)convertView.findViewById(R.id.context_time);
            holder.statusIcon = (ImageView)convertView.findViewById(R.id.parise_item_prase_img);
            convertView.setTag(holder);
        } else {
            holder = (ImageTextViewHolder) convertView.getTag();
        }

        // The position tag is rewritten on every bind because a recycled status icon would
        // otherwise carry the index of the row it last showed.
        holder.statusIcon.setTag(pos);
        // The nickname is set only when a user id exists; a row with no id shows an empty
        // nickname.
        if (StringUtils2.isNotEmpty(entity.userInfoId)) {
            holder.subtitle.setText(entity.userInfoNickname);
        } else {
            holder.subtitle.setText("");
        }

        holder.title.setText(entity.userInfoTime);
        holder.statusIcon.setEnabled(true);
        holder.icon.setOnClickListener(new ItemClickListener2(this, 2));
        // Setting the default image first keeps a recycled row from showing the previous user's
        // avatar before the new logo is displayed.
        holder.icon.setImageResource(R.drawable.default_people_img);
        this.imageLoader.displayImage(DisplayUtils.getImageUrl(entity.userInfoLogo), holder.icon, null);
        // This listener replaces the one set just above it, so clicking the avatar always runs the
        // ItemClickListener with action 1.
        holder.icon.setOnClickListener(new ItemClickListener(1
                , this, entity));
        return convertView;
    }
}
