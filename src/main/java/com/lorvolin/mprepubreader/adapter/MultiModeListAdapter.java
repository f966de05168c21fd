/*
 * A single list adapter drives three layouts, and the mode fixed at construction chooses one:
 * selectable contact rows with letter headers, note target tiles with type icons, or logistics
 * package cards that each host a nested track list. The untyped fields auxData and imageCache
 * change meaning with the mode. The constructor fills them so that getView's casts hold: a
 * LayoutInflater and an ImageLoader for notes, a selection list and an ImageLoader for contacts,
 * and for logistics a map from row index to track adapter. getView draws note tiles only in mode 0
 * and logistics cards only in mode 1, and every other mode takes the contact path.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.mdroid.cache.BitmapLoaderBase;

import app.adapter.LogisticsTrackAdapter;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.ContactEntity;
import com.lorvolin.mprepubreader.entity.LogisticsEntity;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import de.hdodenhof.circleimageview.CircleImageView;

import viewutil.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class MultiModeListAdapter extends BaseAdapter {
    /**
     * Depends on the mode: a LayoutInflater after the constructor's default branch, the list of
     * selected ContactEntity items in mode 2, and in mode 1 null until getView stores the track
     * adapter it built last.
     */
    Object auxData;
    private Context context;
    /**
     * Depends on the mode: an ImageLoader for contacts and notes, or in mode 1 a HashMap from an
     * Integer row index to a LogisticsTrackAdapter.
     */
    Object imageCache;
    /**
     * Shared by reference with the caller. The contact path expects ContactEntity items grouped by
     * letter, mode 0 expects NotesEntity items and mode 1 expects LogisticsEntity items.
     */
    ArrayList items;
    // 1: logistics packages, 2: selectable contacts, anything else: note targets
    public final int mode;

    public MultiModeListAdapter(
        final int mode,
        final Context context,
        final ArrayList items) {
        this.mode = mode;
        switch (mode) {
            // Taken by mode 0 and by any mode other than 1 and 2. The note branch of getView later
            // swaps the placeholder set here for each row.
            default -> {
                this.auxData = LayoutInflater.from(context);
                this.context = context;
                this.items = items;
                final ImageLoader imageLoader = new ImageLoader(context, 0, 0);
                this.imageCache = imageLoader;
                imageLoader.setDefaultImage(R.drawable.target_image_default);
            }
            // Mode 1 keeps only the row map and never builds an image loader.
            case 1 -> {
                this.context = context;
                this.items = items;
                this.imageCache = new HashMap();
            }
            case 2 -> {
                // auxData starts as an empty selection list, which getAccountIds and the row
                // checkboxes read.
                this.items = new ArrayList();
                this.auxData = new ArrayList();
                this.context = context;
                this.items = items;
                // Avatars use the loader built on the application instance, sized to 60 dp square
                // and converted to pixels for the screen density.
                final ImageLoader imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
                this.imageCache = imageLoader;
                imageLoader.setDefaultImage(R.drawable.default_people_img);
                ((BitmapLoaderBase) this.imageCache).setImageSize(DisplayUtils.dip2px(MPREpubReader.getInstance(), 60.0f), DisplayUtils.dip2px(MPREpubReader.getInstance(), 60.0f));
            }
        }
    }

    /**
     * Returns the first index whose uppercased letter starts with n, or -1. It casts items to
     * ContactEntity, so it serves only the contact path.
     */
    public final int findPositionForLetter(final int n) {
        for (int i = 0; i < this.getCount(); ++i) {
            if (((ContactEntity) this.items.get(i)).getTvLetter().toUpperCase().charAt(0) == n) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Collects the account id of each selected contact in the order of the selection list, and
     * gives an empty list when nothing is selected. It works only in mode 2, where auxData holds
     * that list.
     */
    public final ArrayList getAccountIds() {
        final ArrayList<String> list = new ArrayList<String>();
        final Iterator<ContactEntity> iterator = (Iterator<ContactEntity>) ((ArrayList) this.auxData).iterator();
        while (iterator.hasNext()) {
            list.add(iterator.next().getAccountId());
        }
        return list;
    }

    @Override
    public final int getCount() {
        // Only mode 1 accepts a null list, which it reports as 0 rows; the other modes need items
        // to be set.
        switch (this.mode) {
            default: {
                return this.items.size();
            }
            case 0: {
                return this.items.size();
            }
            case 1: {
                final ArrayList items = this.items;
                int size;
                if (items != null) {
                    size = items.size();
                } else {
                    size = 0;
                }
                return size;
            }
        }
    }

    @Override
    public final Object getItem(final int n) {
        switch (this.mode) {
            default: {
                return this.items.get(n);
            }
            case 0: {
                return this.items.get(n);
            }
            case 1: {
                return this.items.get(n);
            }
        }
    }

    @Override
    public final long getItemId(final int n) {
        switch (this.mode) {
            default: {
                return n;
            }
            case 0: {
                return n;
            }
            case 1: {
                return n;
            }
        }
    }

    @Override
    public final View getView(final int n, View inflate, final ViewGroup viewGroup) {
        switch (this.mode) {
            default: {
                AddMemberHolder addMemberHolder;
                if (inflate == null) {
                    addMemberHolder = new AddMemberHolder();
                    inflate = LayoutInflater.from(this.context).inflate(R.layout.add_member_item, null);
                    addMemberHolder.nameText = (TextView) inflate.findViewById(R.id.add_member_name);
                    addMemberHolder.catalogText = (TextView) inflate.findViewById(R.id.catalog_contact);
                    addMemberHolder.avatarView = (CircleImageView) inflate.findViewById(R.id.add_member_img);
                    addMemberHolder.checkBox = (CheckBox) inflate.findViewById(R.id.add_member_check);
                    inflate.setTag(addMemberHolder);
                } else {
                    addMemberHolder = (AddMemberHolder) inflate.getTag();
                }
                addMemberHolder.nameText.setText(((ContactEntity) this.items.get(n)).getName());
                ((BitmapLoaderBase) this.imageCache).displayImage(((ContactEntity) this.items.get(n)).getImgUrl(), addMemberHolder.avatarView, null);
                Label_0420:
                {
                    // The check state comes from membership in the selection list, tested with
                    // equals. It is set on every bind, so a recycled row never keeps another
                    // contact's state.
                    if (((ArrayList) this.auxData).contains(this.items.get(n))) {
                        addMemberHolder.checkBox.setChecked(true);
                    } else {
                        addMemberHolder.checkBox.setChecked(false);
                    }
                    // The letter header shows only on the first row of its group. The lookup
                    // uppercases stored letters, so this one is uppercased as well.
                    if (n == this.findPositionForLetter(((ContactEntity) this.items.get(n)).getTvLetter().toUpperCase().charAt(0))) {
                        addMemberHolder.catalogText.setVisibility(View.VISIBLE);
                        addMemberHolder.catalogText.setText((CharSequence) ((ContactEntity) this.items.get(n)).getTvLetter());
                        // Breaking out of the labelled block skips the line that hides the header.
                        break Label_0420;
                    }
                    addMemberHolder.catalogText.setVisibility(View.GONE);
                }
                // A checkbox that is not clickable lets touches reach the row, whose listener is
                // built from this adapter, the holder, the position and mode 2.
                addMemberHolder.checkBox.setClickable(false);
                inflate.setOnClickListener((View.OnClickListener) new AdapterClickListener(this, addMemberHolder, n, 2));
                return inflate;
            }
            case 0: {
                ItemViewHolder itemViewHolder;
                if (inflate == null) {
                    itemViewHolder = new ItemViewHolder();
                    // Note tiles inflate through the LayoutInflater that auxData holds in this
                    // mode.
                    inflate = ((LayoutInflater) this.auxData).inflate(R.layout.all_isli_target_item, null);
                    itemViewHolder.targetIcon = (ImageView) inflate.findViewById(R.id.target_icon);
                    itemViewHolder.typeIcon = (ImageView) inflate.findViewById(R.id.target_type_icon);
                    itemViewHolder.bottomText = (TextView) inflate.findViewById(R.id.target_bottom_text);
                    itemViewHolder.bottomIconView = inflate.findViewById(R.id.bottom_icon_view);
                    inflate.setTag(itemViewHolder);
                } else {
                    itemViewHolder = (ItemViewHolder) inflate.getTag();
                }
                // Branches on the note_type string, and each branch sets the three views and
                // returns. The image and video types clear the type icon and load a picture
                // through the shared loader, setting its placeholder first because one loader
                // serves every row. Types "1" and "8" both show as TXT, and a type that matches
                // none of the seven codes gets the unknown-type icons and label.
                final NoteBaseEntity noteBaseEntity = (NotesEntity) this.items.get(n);
                final String note_type = noteBaseEntity.note_type;
                if (note_type.equals("1")) {
                    itemViewHolder.targetIcon.setImageResource(R.drawable.default_target_icon);
                    itemViewHolder.typeIcon.setImageResource(R.drawable.isli_txt_type_icon);
                    itemViewHolder.bottomText.setBackgroundResource(R.drawable.target_bottom_icon);
                    itemViewHolder.bottomText.setText((CharSequence) "TXT");
                    return inflate;
                }
                if (note_type.equals("4")) {
                    itemViewHolder.typeIcon.setImageResource(0);
                    ((ImageLoader) this.imageCache).setDefaultImage(R.drawable.target_video_default);
                    ((ImageLoader) this.imageCache).displayImage(noteBaseEntity.note_media_cover, itemViewHolder.targetIcon, null);
                    itemViewHolder.bottomText.setBackgroundResource(R.drawable.target_bottom_icon);
                    itemViewHolder.bottomText.setText(this.context.getString(R.string.take_video));
                    return inflate;
                }
                if (note_type.equals("3")) {
                    itemViewHolder.targetIcon.setImageResource(R.drawable.default_target_icon);
                    itemViewHolder.typeIcon.setImageResource(R.drawable.all_isli_audio_bg);
                    itemViewHolder.bottomText.setBackgroundResource(R.drawable.target_bottom_icon);
                    itemViewHolder.bottomText.setText(this.context.getString(R.string.target_audios));
                    return inflate;
                }
                if (note_type.equals("2")) {
                    // Type "2" loads note_media_path, while type "4" loads note_media_cover.
                    itemViewHolder.typeIcon.setImageResource(0);
                    ((ImageLoader) this.imageCache).setDefaultImage(R.drawable.target_image_default);
                    ((ImageLoader) this.imageCache).displayImage(noteBaseEntity.note_media_path, itemViewHolder.targetIcon, null);
                    itemViewHolder.bottomText.setBackgroundResource(R.drawable.target_bottom_icon);
                    itemViewHolder.bottomText.setText(this.context.getString(R.string.photo));
                    return inflate;
                }
                if (note_type.equals("7")) {
                    itemViewHolder.targetIcon.setImageResource(R.drawable.default_target_icon);
                    itemViewHolder.typeIcon.setImageResource(R.drawable.isli_obj_type_icon);
                    itemViewHolder.bottomText.setBackgroundResource(R.drawable.target_bottom_icon);
                    itemViewHolder.bottomText.setText((CharSequence) "OBJ");
                    return inflate;
                }
                if (note_type.equals("8")) {
                    itemViewHolder.targetIcon.setImageResource(R.drawable.default_target_icon);
                    itemViewHolder.typeIcon.setImageResource(R.drawable.isli_txt_type_icon);
                    itemViewHolder.bottomText.setBackgroundResource(R.drawable.target_bottom_icon);
                    itemViewHolder.bottomText.setText((CharSequence) "TXT");
                    return inflate;
                }
                if (note_type.equals("5")) {
                    itemViewHolder.targetIcon.setImageResource(R.drawable.default_target_icon);
                    itemViewHolder.typeIcon.setImageResource(R.drawable.h5_bg);
                    itemViewHolder.bottomText.setBackgroundResource(R.drawable.target_bottom_icon);
                    itemViewHolder.bottomText.setText((CharSequence) "H5");
                    return inflate;
                }
                itemViewHolder.targetIcon.setImageResource(R.drawable.default_target_icon);
                itemViewHolder.typeIcon.setImageResource(R.drawable.default_target_type);
                itemViewHolder.bottomText.setBackgroundResource(R.drawable.default_bottom_icon);
                itemViewHolder.bottomText.setText(this.context.getString(R.string.no_know_type));
                return inflate;
            }
            case 1: {
                CommentItemHolder commentItemHolder;
                if (inflate == null) {
                    commentItemHolder = new CommentItemHolder();
                    inflate = LayoutInflater.from(this.context).inflate(R.layout.logistics_detail_item, null);
                    commentItemHolder.packageText = (TextView) inflate.findViewById(R.id.package_txt);
                    // The label's inflated text is saved as its tag only when the row is created.
                    // Each rebind then appends the row number to that original text rather than to
                    // text that already has a number.
                    commentItemHolder.packageText.setTag(commentItemHolder.packageText.getText().toString());
                    commentItemHolder.courierText = (TextView) inflate.findViewById(R.id.courier_company);
                    commentItemHolder.orderNumberText = (TextView) inflate.findViewById(R.id.order_number);
                    commentItemHolder.trackList = (ListView) inflate.findViewById(R.id.list_logistics);
                    commentItemHolder.expandLayout = (RelativeLayout) inflate.findViewById(R.id.track_expand);
                    inflate.setTag(commentItemHolder);
                } else {
                    commentItemHolder = (CommentItemHolder) inflate.getTag();
                }
                // Appends the row number to the label's original text, kept as its tag; with a
                // label "Package" and n = 2 the text becomes "Package3".
                final StringBuilder sb = new StringBuilder();
                sb.append((String) commentItemHolder.packageText.getTag());
                sb.append(n + 1);
                commentItemHolder.packageText.setText((CharSequence) sb.toString());
                // The localized order-number prefix and the package code go to
                // CommonUtils.appendAndShow together with the order number view.
                CommonUtils.appendAndShow(new StringBuilder().append(this.context.getString(R.string.logistics_detail_order_number)), ((LogisticsEntity) this.items.get(n)).code, commentItemHolder.orderNumberText);
                commentItemHolder.courierText.setText((CharSequence) ((LogisticsEntity) this.items.get(n)).shopName);
                // Each bind builds a new track adapter for the row's tracesList and stores it
                // under the row index, replacing any earlier one. The expand click therefore finds
                // the adapter that the visible list uses, while auxData keeps only the last one
                // built.
                this.auxData = new LogisticsTrackAdapter(this.context, ((LogisticsEntity) this.items.get(n)).tracesList);
                ((HashMap) this.imageCache).put(n, (LogisticsTrackAdapter) this.auxData);
                commentItemHolder.trackList.setAdapter((LogisticsTrackAdapter) this.auxData);
                // The expand layout carries its row index as an Integer tag, which the mode 4
                // click handler unboxes to look up the map.
                commentItemHolder.expandLayout.setTag(Integer.valueOf(n));
                commentItemHolder.expandLayout.setOnClickListener((View.OnClickListener) new ItemClickListener2(this, 4));
                return inflate;
            }
        }
    }
}
