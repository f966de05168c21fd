/*
 * Toggles the checked flag of the tapped book in a filter list and keeps a shared list of book ids
 * in step with it. The same list is handed to the fragment after every tap, and then the adapter
 * is redrawn.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.View;
import android.widget.AdapterView;

import com.lorvolin.mprepubreader.entity.BookFriendFilterEntity;
import com.lorvolin.mprepubreader.entity.FilterBookEntity;

import app.adapter.AssetFilterAdapter;
import app.bookclub2.BookClubFragment;

import java.util.ArrayList;
import java.util.List;

final class BookFilterItemClickListener
  implements AdapterView.OnItemClickListener
{
  final BookFriendFilterEntity entity;
  final List selectedIds;
  final BookClubFragment callback;
  final AssetFilterAdapter adapter;

  BookFilterItemClickListener(BookFriendFilterEntity entity, ArrayList selectedIds, BookClubFragment book_club_fragment, AssetFilterAdapter asset_filter_adapter)
  {
    this.entity = entity;
    this.selectedIds = selectedIds;
    this.callback = book_club_fragment;
    this.adapter = asset_filter_adapter;
  }

  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // position indexes entity.bookList directly, so the adapter must show that list in the same
    // order.
    FilterBookEntity book_entity = this.entity.bookList.get(position);

    // A checked book becomes unchecked and its id is added; an unchecked one becomes checked and
    // its id is removed. isChecked must not be null.
    if (book_entity.isChecked.booleanValue())
    {
      book_entity.isChecked = Boolean.valueOf(false);
      this.selectedIds.add(book_entity.bookId);
      this.callback.setClubList(this.selectedIds);
    }
    else
    {
      book_entity.isChecked = Boolean.valueOf(true);
      this.selectedIds.remove(book_entity.bookId);
      this.callback.setClubList(this.selectedIds);
    }
    adapter.notifyDataSetChanged();
  }
}
