package app.bookshelf;

import com.lorvolin.mprepubreader.entity.ContactEntity;

import java.util.Comparator;

/**
 * Places "@" entries first and "#" entries last, the rest by pinyin ignoring case.
 */
final class ContactComparator implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        ContactEntity contactEntity = (ContactEntity) first;
        ContactEntity contactEntity2 = (ContactEntity) second;
        // Two entries with the same "@" or "#" letter are ordered by pinyin like the rest.
        if ((contactEntity.getTvLetter().equals("@") && !contactEntity2.getTvLetter().equals("@"))
                || (contactEntity2.getTvLetter().equals("#") && !contactEntity.getTvLetter().equals("#"))) {
            return -1;
        }
        if ((contactEntity.getTvLetter().equals("#") && !contactEntity2.getTvLetter().equals("#"))
                || (contactEntity2.getTvLetter().equals("@") && !contactEntity.getTvLetter().equals("@"))) {
            return 1;
        }
        return contactEntity.getPinyin().compareToIgnoreCase(contactEntity2.getPinyin());
    }
}
