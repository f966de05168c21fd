/*
 * Keeps three full-screen ARGB_8888 bitmaps that are created on first use and shared by index in
 * rotation. release recycles and drops them and clears the singleton, so the next getInstance
 * allocates a fresh set.
 */
package app.pdf;

import android.graphics.Bitmap;

import com.lorvolin.mprepubreader.application.MPREpubReader;

import viewutil.DisplayUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class BitmapPool {
    private static BitmapPool instance;
    private ArrayList bitmaps = new ArrayList();

    private BitmapPool() {
        for (int i = 0; i < 3; i++) {
            // Each bitmap uses four bytes per screen pixel, so three screens' worth is held at
            // once.
            Bitmap bitmap = Bitmap.createBitmap(DisplayUtils.getScreenWidth(MPREpubReader.getInstance()), DisplayUtils.getScreenHeight(MPREpubReader.getInstance()), Bitmap.Config.ARGB_8888);
            bitmaps.add(bitmap);
        }
    }

    public static BitmapPool getInstance() {
        if (instance == null) {
            instance = new BitmapPool();
        }
        return instance;
    }

    public final void release() {
        Iterator iterator = bitmaps.iterator();
        while (iterator.hasNext()) {
            ((Bitmap) iterator.next()).recycle();
        }
        bitmaps.clear();
        // Clearing the static makes the next getInstance build a new pool. A caller still holding
        // this object gets null from get.
        instance = null;
    }

    public final Bitmap get(int i) {
        if (bitmaps.size() == 0) {
            return null;
        }
        // Index wraps modulo 3: get(7) returns the second bitmap. The index must be non-negative,
        // because a negative remainder is not a valid list index.
        return (Bitmap) bitmaps.get(i % 3);
    }
}
