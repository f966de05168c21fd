/*
 * Click handler whose index decides how its two untyped fields are read. Index 0 treats target as
 * a BookFriendFilterMenu and listener as an optional BookClubFragment; any other index treats
 * listener as an AlertDialog and dismisses it.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.AlertDialog;
import android.view.View;

import app.bookclub2.BookClubFragment;

final class DialogClickListener2
  implements View.OnClickListener
{
  public final int index;
  final Object target;
  final View.OnCreateContextMenuListener listener;

  public DialogClickListener2(Object target, View.OnCreateContextMenuListener listener, int index)
  {
    this.index = index;
    this.target = target;
    this.listener = listener;
  }

  public void onClick(View v) {
      switch(index) {
      case 0: {
          BookFriendFilterMenu book_friend_filter_menu = (BookFriendFilterMenu)target;
          if(listener != null) {
        	  ((BookClubFragment)listener).clearClubItems();
          }

          // Checking isShowing first skips the dismiss when the filter window is already closed.
          if(book_friend_filter_menu.filterWindow.isShowing()) {
        	  book_friend_filter_menu.filterWindow.dismiss();
          }

          break;
      }
      default: {
          ((AlertDialog)listener).dismiss();
      }
      }
  }
}
