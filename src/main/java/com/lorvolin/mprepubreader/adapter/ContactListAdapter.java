/*
 * Shows ContactEntity rows, each with a name, an avatar loaded through one shared ImageLoader, a
 * letter header on the first row of its letter group, a divider between rows of the same group
 * and, when set, a relation badge. The constructor fixes the loader's placeholder and size once.
 * getView reuses inflated rows through the holder kept in their tag, and calls
 * findPositionForLetter to place headers and dividers. The list is held by reference and must stay
 * grouped by letter, since a header appears only where a letter first occurs.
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
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.ContactEntity;
import de.hdodenhof.circleimageview.CircleImageView;

import viewutil.DisplayUtils;

import java.util.List;

public final class ContactListAdapter extends BaseAdapter {
    public static final int TYPE_CONTACT;
    private ImageLoader imageLoader;
    public Context context;
    public List contacts;

    static {
        TYPE_CONTACT = 0;
    }

    public ContactListAdapter(final FragmentActivity context, final List contacts) {
        this.context = (Context) context;
        this.contacts = contacts;
        // The loader is built on the application instance, and the placeholder drawable and the 60
        // dp square size, converted to pixels for the screen density, apply to every avatar this
        // adapter loads.
        this.imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        this.imageLoader.setDefaultImage(R.drawable.default_people_img);
        this.imageLoader.setImageSize(DisplayUtils.dip2px(MPREpubReader.getInstance(), 60.0f), DisplayUtils.dip2px(MPREpubReader.getInstance(), 60.0f));
    }

    /**
     * Returns the first index whose stored letter, uppercased, starts with the character n, or -1
     * when none matches; a negative n never matches because a char is never negative. Each call
     * walks the list from index 0.
     */
    public final int findPositionForLetter(final int n) {
        for (int i = 0; i < this.getCount(); ++i) {
            if (((ContactEntity) this.contacts.get(i)).getTvLetter().toUpperCase().charAt(0) == n) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final int getCount() {
        return this.contacts.size();
    }

    @Override
    public final Object getItem(final int n) {
        return this.contacts.get(n);
    }

    @Override
    public final long getItemId(final int n) {
        // The position serves as the id, so an id names a slot in the list rather than a
        // particular contact.
        return n;
    }

    @Override
    public final View getView(final int n, View inflate, final ViewGroup viewGroup) {
        AvatarViewHolder avatarViewHolder;
        // A null convertView means a fresh row, so it is inflated and its child views are cached
        // in a holder stored as the tag; a recycled row gets its holder back from that tag.
        if (inflate == null) {
            avatarViewHolder = new AvatarViewHolder();
            inflate = LayoutInflater.from(this.context).inflate(R.layout.contact_list_item, null);
            avatarViewHolder.catalogText = (TextView) inflate.findViewById(R.id.catalog_contact);
            avatarViewHolder.avatarView = (CircleImageView) inflate.findViewById(R.id.contact_img);
            avatarViewHolder.nameText = (TextView) inflate.findViewById(R.id.contact_name);
            avatarViewHolder.relationImage = (ImageView) inflate.findViewById(R.id.relation_img);
            avatarViewHolder.relationText = (TextView) inflate.findViewById(R.id.relation_text);
            avatarViewHolder.lineView = inflate.findViewById(R.id.item_line);
            inflate.setTag(avatarViewHolder);
        } else {
            avatarViewHolder = (AvatarViewHolder) inflate.getTag();
        }
        avatarViewHolder.nameText.setText((CharSequence) ((ContactEntity) this.contacts.get(n)).getName());
        int i;
        // Takes the next row's first letter, or -1 on the last row, which findPositionForLetter
        // never matches. With letters A, A, B, row 0 sees A first at index 0 and keeps its
        // divider, while row 1 sees B first at index 2 and hides it.
        if (n + 1 < this.getCount()) {
            i = ((ContactEntity) this.contacts.get(n + 1)).getTvLetter().charAt(0);
        } else {
            i = -1;
        }
        // hide the divider when the next row starts a new letter group
        if (n + 1 == this.findPositionForLetter(i)) {
            avatarViewHolder.lineView.setVisibility(View.GONE);
        } else {
            avatarViewHolder.lineView.setVisibility(View.VISIBLE);
        }
        // The last row never shows a divider, whatever the check above decided.
        if (n == this.getCount() - 1) {
            avatarViewHolder.lineView.setVisibility(View.GONE);
        }
        int sectionLetter;
        // Always true for a valid position, so sectionLetter is never -1 here.
        if (n < this.getCount()) {
            sectionLetter = ((ContactEntity) this.contacts.get(n)).getTvLetter().charAt(0);
        } else {
            sectionLetter = -1;
        }
        // With letters A, A, B, rows 0 and 2 show the headers A and B, and row 1 hides its header.
        if (n == this.findPositionForLetter(sectionLetter)) {
            avatarViewHolder.catalogText.setVisibility(View.VISIBLE);
            avatarViewHolder.catalogText.setText((CharSequence) ((ContactEntity) this.contacts.get(n)).getTvLetter());
        } else {
            avatarViewHolder.catalogText.setVisibility(View.GONE);
        }
        // Rows without a relation load their own avatar, clear the relation display and drop any
        // click handler a recycled view carried over before returning.
        if (((ContactEntity) this.contacts.get(n)).getRelation() == null) {
            avatarViewHolder.relationImage.setBackgroundResource(0);
            avatarViewHolder.relationText.setText((CharSequence) null);
            this.imageLoader.displayImage(((ContactEntity) this.contacts.get(n)).getImgUrl(), avatarViewHolder.avatarView, null);
            inflate.setOnClickListener(null);
            return inflate;
        }
        // Relation codes "0", "1" and "2" each pick their own badge drawable and subscription
        // label.
        if (((ContactEntity) this.contacts.get(n)).getRelation().equals("0")) {
            avatarViewHolder.relationImage.setBackgroundResource(R.drawable.relation00);
            avatarViewHolder.relationText.setText(R.string.beensubscribed);
        } else if (((ContactEntity) this.contacts.get(n)).getRelation().equals("1")) {
            avatarViewHolder.relationImage.setBackgroundResource(R.drawable.relation01);
            avatarViewHolder.relationText.setText(R.string.subscribed);
        } else if (((ContactEntity) this.contacts.get(n)).getRelation().equals("2")) {
            avatarViewHolder.relationImage.setBackgroundResource(R.drawable.relation02);
            avatarViewHolder.relationText.setText(R.string.subscribed_each);
        }
        this.imageLoader.displayImage(((ContactEntity) this.contacts.get(n)).getImgUrl(), avatarViewHolder.avatarView, null);
        // Only rows that have a relation get a click listener, built from this adapter, the row
        // position and mode 2.
        inflate.setOnClickListener((View.OnClickListener) new ItemClickListener3(this, n, 2));
        return inflate;
    }
}
