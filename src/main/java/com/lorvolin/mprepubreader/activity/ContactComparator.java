/*
 * Sorts contacts so entries lettered "@" come first and "#" come last. Every other pair, including
 * pairs sharing a letter, is ordered by pinyin ignoring case.
 */
package com.lorvolin.mprepubreader.activity;

import com.lorvolin.mprepubreader.entity.ContactEntity;

import java.util.Comparator;

final class ContactComparator implements Comparator<ContactEntity> {
    @Override
    public final int compare(ContactEntity o1, ContactEntity o2) {
        if (o1.getTvLetter().equals(o2.getTvLetter())) {
            return o1.getPinyin().compareToIgnoreCase(o2.getPinyin());
        }
        if (!o1.getTvLetter().equals("@") && !o2.getTvLetter().equals("#")) {
            return !o1.getTvLetter().equals("#") && !o2.getTvLetter().equals("@") ? o1.getPinyin().compareToIgnoreCase(o2.getPinyin()) : 1;
        } else {
            return -1;
        }
    }
}
