/*
 * Forwards a click on the view it is attached to into the fragment's clubListener as
 * onPrimaryAction, with no checks of its own.
 */
package com.lorvolin.mprepubreader.fragment;

import android.view.View;

final class BookShelfFragmentClosure implements android.view.View.OnClickListener {

    final BookShelfFragment fragment;

    BookShelfFragmentClosure(BookShelfFragment fragment1) {
        fragment = fragment1;
    }

    @Override
    public final void onClick(View view) {
        fragment.clubListener.onPrimaryAction();
    }

}
