/*
 * Holds a copy of an item list together with an index. Equality and hashing use the items and the
 * always-false flag but not the index, so lists at different indexes with the same items compare
 * equal.
 */
package util.collect;

import java.util.ArrayList;

final class IndexedList<T> {
    private final ArrayList<T> items;

    private final int index;
    private final boolean flag = false;

    IndexedList(int index, ArrayList<T> sourceList) {
        // The copy keeps later changes to sourceList out, and getItems returns this copy itself.
        this.items = new ArrayList<T>(sourceList);
        this.index = index;
    }

    final ArrayList<T> getItems() {
        return this.items;
    }

    final int getIndex() {
        return index;
    }

    final boolean sameItems(ArrayList<T> other) {
        return items.equals(other);
    }

    @Override
    public final boolean equals(Object anObject) {
        if (!(anObject instanceof IndexedList<?>)) return false;
        IndexedList<T> other = (IndexedList<T>) anObject;
        return (items.equals(other.items)) && (flag == other.flag);
    }

    @Override
    public final int hashCode() {
        return this.items.hashCode() ^ (new Boolean(this.flag)).hashCode();
    }

    @Override
    public final String toString() {
        return "{ " + this.items + " }";
    }
}
