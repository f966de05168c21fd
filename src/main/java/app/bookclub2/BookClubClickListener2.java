/*
 * On click, opens an entry's details by passing the row position and the entry's mpId to
 * BookClubAdapter.openDynamicDetails.
 */
package app.bookclub2;

import android.view.View;

import com.lorvolin.mprepubreader.entity.BookClubEntity;

final class BookClubClickListener2 implements View.OnClickListener {
    final BookClubEntity bookClub;
    final BookClubAdapter controller;
    final int position;

    /**
     * Takes position before the adapter, unlike the other listeners' constructors.
     */
    BookClubClickListener2(int position, BookClubAdapter controller, BookClubEntity bookClub) {
        this.controller = controller;
        this.position = position;
        this.bookClub = bookClub;
    }

     @Override
     public final void onClick(View view) {
         BookClubAdapter.openDynamicDetails(controller, position, bookClub.mpId);
     }
}
