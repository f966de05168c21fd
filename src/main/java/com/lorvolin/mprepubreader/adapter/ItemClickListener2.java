/*
 * One click handler shared by several adapters. The mode chosen at construction decides which
 * adapter type the stored BaseAdapter is cast to and what a click does. Modes 0, 1 and 3 read a
 * row, holder or user id from the clicked view's tag and start an activity with extras. Mode 4
 * toggles a logistics track list between expanded and collapsed, and mode 5 records one checked
 * image position. Mode 2 does nothing, and any mode outside 0 to 5 opens the current user's own
 * profile.
 */
package com.lorvolin.mprepubreader.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.adapter.LogisticsTrackAdapter;
import app.settings.AppPrefs;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.AllBookActivity;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.BookClassificationEntity;
import com.lorvolin.mprepubreader.entity.dictionary.BookClassificationListEntity;
import com.lorvolin.mprepubreader.mime.userinfo.UserInfoActivity;

import java.util.HashMap;

final class ItemClickListener2 implements View.OnClickListener {
    /**
     * Selects the branch in onClick; the adapter passed in must be of the type that branch casts
     * to, or the click throws ClassCastException.
     */
    public final int mode;
    final BaseAdapter adapter;

    public ItemClickListener2(final BaseAdapter adapter, final int mode) {
        this.mode = mode;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            default: {
                // The adapter must be a PrivateMessageAdapter whose context is an Activity; the
                // profile it opens carries the user id saved in AppPrefs.
                final PrivateMessageAdapter privateMessageAdapter = (PrivateMessageAdapter) this.adapter;
                final Intent intent = new Intent(privateMessageAdapter.context, UserInfoActivity.class);
                AppPrefs.getInstance();
                intent.putExtra("userId", AppPrefs.getUserId());
                ((Activity) privateMessageAdapter.context).startActivity(intent);
                return;
            }
            case 0: {
                // The view's tag must be an Integer row index, and a missing tag fails on
                // unboxing. The type extra "1" sets this path apart from mode 1, which sends "2".
                final int row = (int) view.getTag();
                final MultiTypeListAdapter multiTypeListAdapter = (MultiTypeListAdapter) this.adapter;
                final Intent intent = new Intent(multiTypeListAdapter.context, AllBookActivity.class);
                intent.putExtra("shopId", multiTypeListAdapter.unit);
                intent.putExtra("classId", ((BookClassificationEntity) multiTypeListAdapter.items.get(row)).classId);
                intent.putExtra("title", ((BookClassificationEntity) multiTypeListAdapter.items.get(row)).className);
                intent.putExtra("type", "1");
                multiTypeListAdapter.context.startActivity(intent);
                return;
            }
            case 1: {
                // The tag is the ClassTagHolder bound to the row, and its position indexes the
                // nested adapter's items; shopId still comes from the enclosing
                // MultiTypeListAdapter.
                final ClassTagHolder classTagHolder = (ClassTagHolder) view.getTag();
                final BookClassificationAdapter bookClassificationAdapter = (BookClassificationAdapter) this.adapter;
                final Intent intent = new Intent(bookClassificationAdapter.outer.context, AllBookActivity.class);
                final MultiTypeListAdapter parentAdapter = bookClassificationAdapter.outer;
                intent.putExtra("shopId", parentAdapter.unit);
                intent.putExtra("classId", ((BookClassificationListEntity) bookClassificationAdapter.items.get(classTagHolder.position)).classId);
                intent.putExtra("title", ((BookClassificationListEntity) bookClassificationAdapter.items.get(classTagHolder.position)).className);
                intent.putExtra("type", "2");
                parentAdapter.context.startActivity(intent);
                return;
            }
            case 2: {
                // Mode 2 ignores the click.
                break;
            }
            case 3: {
                // The tag holds a user id string. If it matches the stored current id, the user's
                // own profile opens with no extras; any other id opens a contact profile that
                // carries that id.
                String userId = (String) view.getTag();
                final NoteListAdapter noteListAdapter = (NoteListAdapter) this.adapter;
                AppPrefs.getInstance();
                Intent intent;
                if (userId.equals(AppPrefs.getUserId())) {
                    intent = new Intent(noteListAdapter.context, UserInfoActivity.class);
                } else {
                    intent = new Intent(noteListAdapter.context, ContactInfoActivity.class);
                    userId = (String) view.getTag();
                    intent.putExtra("userId", userId);
                }
                noteListAdapter.context.startActivity(intent);
                break;
            }
            case 4: {
                // The row index comes from the expand layout's tag, which MultiModeListAdapter
                // sets in mode 1, and it keys the track adapter stored for that row, so the row
                // must already have been bound. The label shows the state after the toggle: an
                // expanded list gets the expand text and then collapses.
                final int position = (int) view.getTag();
                final TextView textView = (TextView) view.findViewById(R.id.txt_expand);
                final LogisticsTrackAdapter logisticsTrackAdapter = (LogisticsTrackAdapter) ((HashMap) ((MultiModeListAdapter) this.adapter).imageCache).get(position);
                final boolean expanded = logisticsTrackAdapter.isExpanded();
                if (expanded) {
                    textView.setText(R.string.logistics_detail_expand);
                } else {
                    textView.setText(R.string.logistics_detail_put_away);
                }
                logisticsTrackAdapter.setExpanded(!expanded);
                logisticsTrackAdapter.notifyDataSetChanged();
                return;
            }
            case 5: {
                // The view is the checkbox itself, and its tag holds its position. Checking stores
                // that position and unchecking stores -1; either way the listener receives the new
                // value and the grid redraws.
                final CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {
                    final ImageGridAdapter imageGridAdapter = (ImageGridAdapter) this.adapter;
                    imageGridAdapter.checkedPosition = (int) checkBox.getTag();
                    imageGridAdapter.listener.onItemSelected(imageGridAdapter.checkedPosition);
                    imageGridAdapter.notifyDataSetChanged();
                } else {
                    final ImageGridAdapter imageGridAdapter = (ImageGridAdapter) this.adapter;
                    imageGridAdapter.checkedPosition = -1;
                    imageGridAdapter.listener.onItemSelected(imageGridAdapter.checkedPosition);
                    imageGridAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }
}
