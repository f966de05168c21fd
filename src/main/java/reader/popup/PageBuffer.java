/*
 * Ring of three page entities, each holding a bitmap of the view size, for rendered pages around
 * the current one. headIndex and tailIndex mark the filled span. advanceHead and retreatTail grow
 * that span forward or backward and return the slot to render into. moveNext and movePrevious walk
 * currentIndex within the span and return null at its ends. Both growth calls record earlier
 * positions, which commitPositions copies back into head and tail; reset restores the constructed
 * indices without touching bitmaps.
 */
package reader.popup;

import android.content.Context;
import android.graphics.Bitmap;

import com.lorvolin.epubreader.entity.PageInfoEntity;
import com.lorvolin.epubreader.htmlrender.RenderController;

import java.util.Vector;

public final class PageBuffer {
    private int currentIndex = -1;
    private int previousHead = -1;
    private int previousTail = -1;
    private int headIndex;
    private int tailIndex;
    Vector pages;

    public PageBuffer(RenderController controller, Context context, int width, int height) {
        this.pages = new Vector(3);

        for (int i = 0; i < 3; ++i) {
            PageInfoEntity page = new PageInfoEntity(controller, context);
            // RGB_565 stores two bytes per pixel and has no alpha channel.
            page.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            this.pages.add(page);
        }

        this.headIndex = -1;
        // Initial state: no current page, head before slot 0 and tail at the last slot.
        this.tailIndex = this.pages.size() - 1;
    }

    // Index before the given one, wrapping around the ring buffer.
    private int previousIndex(int index) {
        if (index > 0) {
            --index;
        } else {
            index = this.pages.size() - 1;
        }

        return index;
    }

    public final void commitPositions() {
        int index = this.previousHead;
        // A value of -1 means no position was recorded, so that end stays where it is; after a
        // plain advanceHead only the head is put back.
        if (index != -1) {
            this.headIndex = index;
        }

        index = this.previousTail;
        if (index != -1) {
            this.tailIndex = index;
        }

    }

    public final PageInfoEntity getCurrent() {
        if (this.currentIndex >= 0 && this.currentIndex < this.pages.size()) {
            return (PageInfoEntity) this.pages.get(this.currentIndex);
        } else {
            return null;
        }
    }

    public final void recycle() {
        // Empties the ring and frees every bitmap; the buffer holds no pages afterwards.
        while (!this.pages.isEmpty()) {
            PageInfoEntity page = (PageInfoEntity) this.pages.remove(0);
            if (page != null) {
                page.bitmap.recycle();
            }
        }

    }

    public final PageInfoEntity getNext() {
        // Neighbours wrap around the three slots and ignore head and tail: with current at -1,
        // getNext gives slot 0 and getPrevious gives slot 2.
        return this.currentIndex + 1 < this.pages.size() ? (PageInfoEntity) this.pages.get(this.currentIndex + 1) : (PageInfoEntity) this.pages.get(0);
    }

    public final PageInfoEntity getPrevious() {
        return this.currentIndex - 1 >= 0 ? (PageInfoEntity) this.pages.get(this.currentIndex - 1) : (PageInfoEntity) this.pages.get(this.pages.size() - 1);
    }

    public final Vector getPages() {
        return this.pages;
    }

    public final PageInfoEntity moveNext() {
        // From a fresh buffer, advanceHead moves head from -1 to 0 and moveNext then moves current
        // from -1 to 0. A second moveNext returns null because current equals head.
        if (this.currentIndex == this.headIndex) {
            return null;
        } else {
            this.currentIndex = this.currentIndex < this.pages.size() - 1 ? this.currentIndex + 1 : 0;
            return (PageInfoEntity) this.pages.get(this.currentIndex);
        }
    }

    /**
     * Old bitmaps are recycled before being replaced, so any rendered page content is lost and has
     * to be drawn again.
     */
    public final void resize(int width, int height) {
        for (int i = 0; i < this.pages.size(); ++i) {
            PageInfoEntity page = (PageInfoEntity) this.pages.elementAt(i);
            page.bitmap.recycle();
            page.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }

    }

    public final PageInfoEntity movePrevious() {
        // Returns null without moving when the slot before current is the tail.
        if (this.previousIndex(this.currentIndex) == this.tailIndex) {
            return null;
        } else {
            this.currentIndex = this.previousIndex(this.currentIndex);
            return (PageInfoEntity) this.pages.get(this.currentIndex);
        }
    }

    public final PageInfoEntity advanceHead() {
        int index;
        // When head and tail coincide, both move forward one slot together and both old positions
        // are recorded. Otherwise only head moves and the recorded tail is cleared.
        if (this.headIndex == this.tailIndex) {
            index = this.headIndex;
            this.previousTail = index;
            this.previousHead = index;
            if (index < this.pages.size() - 1) {
                index = index + 1 + 0;
            } else {
                index = 0 + 0;
            }
            this.tailIndex = index;
            this.headIndex = index;
        } else {
            this.previousHead = this.headIndex;
            index = this.headIndex;
            this.headIndex = index < this.pages.size() - 1 ? index + 1 : 0;
            this.previousTail = -1;
        }

        return (PageInfoEntity) this.pages.get(this.headIndex);
    }

    public final PageInfoEntity retreatTail() {
        if (this.headIndex == this.tailIndex) {
            this.previousTail = this.headIndex;
            this.previousHead = this.headIndex;
            this.tailIndex = this.previousIndex(this.tailIndex);
            this.headIndex = this.tailIndex;
        } else {
            this.previousTail = this.tailIndex;
            this.tailIndex = this.previousIndex(this.tailIndex);
            this.previousHead = -1;
        }

        // Returns the slot the tail held before the move, not the new tail.
        return (PageInfoEntity) this.pages.get(this.previousTail);
    }

    public final void reset() {
        this.currentIndex = -1;
        this.headIndex = -1;
        this.tailIndex = this.pages.size() - 1;
        this.previousHead = -1;
        this.previousTail = -1;
    }
}
