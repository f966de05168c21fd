/*
 * Orders contacts for the alphabetical list: "@" index letters come first, "#" letters come last,
 * and everything else is ordered by pinyin, ignoring case.
 */
package app.bookshelf;

import com.lorvolin.mprepubreader.entity.ContactEntity;

import java.util.Comparator;

final class ContactComparator implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        ContactEntity firstContact = (ContactEntity) first;
        ContactEntity secondContact = (ContactEntity) second;
        // Two entries with the same "@" or "#" letter are ordered by pinyin like the rest.
        if ((firstContact.getTvLetter().equals("@") && !secondContact.getTvLetter().equals("@"))
                || (secondContact.getTvLetter().equals("#") && !firstContact.getTvLetter().equals("#"))) {
            // For example, "@" against "B" returns -1, and "B" against "#" also returns -1, so "#"
            // entries sink below letter entries.
            return -1;
        }
        if ((firstContact.getTvLetter().equals("#") && !secondContact.getTvLetter().equals("#"))
                || (secondContact.getTvLetter().equals("@") && !firstContact.getTvLetter().equals("@"))) {
            return 1;
        }
        return firstContact.getPinyin().compareToIgnoreCase(secondContact.getPinyin());
    }
}
