/*
 * Single-method callback that is handed a BookEntity through onBookSelected.
 */
package app.adapter;

import com.lorvolin.mprepubreader.entity.BookEntity;

public interface BookSelectListener {
    void onBookSelected(BookEntity bookEntity);
}
