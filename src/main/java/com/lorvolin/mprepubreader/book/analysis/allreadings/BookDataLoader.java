/*
 * Builds a list of BookEntity records whose size depends on the chosen period and then shows a
 * toast; the readings callback is held only weakly.
 */
package com.lorvolin.mprepubreader.book.analysis.allreadings;

import android.content.Context;

import com.lorvolin.mprepubreader.entity.BookEntity;

import app.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class BookDataLoader {
    private WeakReference listener;

    public BookDataLoader(Context context, ReadingsCallback readingsCallback) {
        new WeakReference(context);
        this.listener = new WeakReference((Object)readingsCallback);
    }

    /**
     * Period 0 gives 7 entries, 1 gives 15, 2 gives 20, and any other value none. For 15, the
     * eight even indices 0 to 14 get a name, cover URL and author, while the seven odd ones get
     * only a name; every name comes from formatAmount with the index.
     */
    public final void loadBooks(int period) {
        int bookCount = 0;
        switch (period) {
            case 0: {
                bookCount = 7;
                break;
            }
            case 1: {
                bookCount = 15;
                break;
            }
            case 2: {
                bookCount = 20;
                break;
            }
        }

        ArrayList<BookEntity> books = new ArrayList<BookEntity>();
        int i = 0;
        while (i < bookCount) {
            BookEntity book = new BookEntity();
            if (i % 2 == 0) {
                book.bookName = android.support.mdroid.cache.CacheDirectoryUtils.formatAmount("我怀疑人们在密谋让我幸福", i);
                book.bookImage = "http://203.0.113.174/v/img2.jpg";
                book.bookAuthor = "王小明";
            } else {
                book.bookName = android.support.mdroid.cache.CacheDirectoryUtils.formatAmount("测试图书", i);
            }
            books.add(book);
            ++i;
        }
        ToastUtils.show("数据获取成功");
    }

}
