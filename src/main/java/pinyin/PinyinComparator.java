/*
 * Compares rows by their initial so that lists group under "@", then the letters, then "#". The
 * kind passed in chooses how both arguments are cast. A row of the other type throws
 * ClassCastException.
 */
package pinyin;

import com.lorvolin.mprepubreader.adapter.FileInfo;
import com.lorvolin.mprepubreader.widgets.countrysort.SortModel;

import java.util.Comparator;

/**
 * Orders rows by their initial letter, "@" first and "#" last. Kind 0 compares SortModel sort
 * keys; kind 1 compares FileInfo entries, folders before files, by initial and then by name.
 */
public final class PinyinComparator implements Comparator {
    private final int kind;

    public PinyinComparator(int kind) {
        this.kind = kind;
    }

    /**
     * A null initial counts as "#" and sorts last. Equality is tested first so that "@" against
     * "@" gives 0. Otherwise "@" on the left or "#" on the right gives -1; for example, "#"
     * against "@" gives 1. Other keys compare by character code.
     */
    private static int compareLetters(String lhs, String rhs) {
        lhs = lhs == null ? "#" : lhs;
        rhs = rhs == null ? "#" : rhs;
        if (lhs.equals(rhs)) {
            return 0;
        }
        if (lhs.equals("@") || rhs.equals("#")) {
            return -1;
        }
        if (lhs.equals("#") || rhs.equals("@")) {
            return 1;
        }
        return lhs.compareTo(rhs);
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Any kind other than 1 is treated as SortModel.
        if (kind == 1) {
            FileInfo lhs = (FileInfo) o1;
            FileInfo rhs = (FileInfo) o2;
            if (lhs.isDirectory() != rhs.isDirectory()) {
                return lhs.isDirectory() ? -1 : 1;
            }
            int result = compareLetters(lhs.getDescription(), rhs.getDescription());
            // Rows with the same initial fall back to their names, ignoring case.
            return result != 0 ? result : lhs.getName().compareToIgnoreCase(rhs.getName());
        }
        return compareLetters(((SortModel) o1).getSortKey(), ((SortModel) o2).getSortKey());
    }
}
