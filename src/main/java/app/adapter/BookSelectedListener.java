/*
 * Single-method callback through which a caller is handed one BookEntity.
 */
package app.adapter;

import com.lorvolin.mprepubreader.entity.BookEntity;

public interface BookSelectedListener {
    void onBookSelected(BookEntity book);
}
