/*
 * Permission callback for the XXPermissions library that calls access$6700 on the fragment
 * whenever the request ends without every permission granted.
 */
package com.lorvolin.mprepubreader.fragment;

import com.hjq.permissions.OnPermission;

import java.util.List;

final class BookShelfFragmentClosure12 implements OnPermission {

    final BookShelfFragment fragment;

    BookShelfFragmentClosure12(BookShelfFragment fragment1) {
        fragment = fragment1;
    }

    @Override
    public final void hasPermission(List list, boolean flag) {
        // The library passes flag false here when only part of the requested permissions were
        // granted.
        if (!flag) {
            BookShelfFragment.access$6700(fragment);
        }
    }

    @Override
    public final void noPermission(List list, boolean flag) {
        BookShelfFragment.access$6700(fragment);
    }
}
