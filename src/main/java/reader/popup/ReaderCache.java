/*
 * Caches the section titles fetched from UserEventHandler on first use, a list built from them,
 * and a bitmap LRU cache shared by the whole process. BitmapCacheSizer counts each bitmap as one
 * entry with a capacity of 2, so a third put evicts the least recently used bitmap.
 */
package reader.popup;

import android.graphics.Bitmap;

import com.lorvolin.epubreader.entity.SectionInfoEntity;
import com.lorvolin.epubreader.htmlrender.UserEventHandler;

import java.util.ArrayList;

public final class ReaderCache {
    /**
     * Static, so it is shared across instances and emptied by any call to clear.
     */
    private static androidx.collection.LruCache bitmapCache = new BitmapCacheSizer();
    private static ReaderCache sharedInstance = new ReaderCache();
    private SectionInfoEntity[] sectionTitles = null;
    private ArrayList sectionList = null;

    private ReaderCache() {
    }

    public static Bitmap getBitmap(String key) {
        return (Bitmap) bitmapCache.get(key);
    }

    public static ReaderCache getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ReaderCache();
        }

        return sharedInstance;
    }

    public static void putBitmap(Bitmap bitmap, String key) {
        bitmapCache.put(key, bitmap);
    }

    public final void clear() {
        if (bitmapCache != null) {
            // Trimming to -1 evicts every cached bitmap.
            bitmapCache.trimToSize(-1);
        }

        if (this.sectionTitles != null) {
            this.sectionTitles = null;
        }

        if (this.sectionList != null) {
            this.sectionList.clear();
            this.sectionList = null;
        }

    }

    public final ArrayList getSectionList() {
        this.getSectionTitles();
        // Built once from the cached titles; stays null while UserEventHandler returns null.
        if (this.sectionList == null && this.sectionTitles != null) {
            this.sectionList = new ArrayList();

            for (int i = 0; i < this.sectionTitles.length; ++i) {
                this.sectionList.add(this.sectionTitles[i]);
            }
        }

        return this.sectionList;
    }

    public final SectionInfoEntity[] getSectionTitles() {
        if (this.sectionTitles == null) {
            // A null result is not cached, so the next call asks again.
            this.sectionTitles = UserEventHandler.getSectionTitles();
        }

        return this.sectionTitles;
    }
}
