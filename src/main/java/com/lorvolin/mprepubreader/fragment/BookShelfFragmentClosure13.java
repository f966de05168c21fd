/*
 * Dialog button listener that opens the app's permission settings screen through XXPermissions,
 * using the application instance as context. Which button was pressed is not checked.
 */
package com.lorvolin.mprepubreader.fragment;

import android.content.DialogInterface;

import com.hjq.permissions.XXPermissions;
import com.lorvolin.mprepubreader.application.MPREpubReader;

final class BookShelfFragmentClosure13 implements android.content.DialogInterface.OnClickListener {

    final BookShelfFragment fragment;

    BookShelfFragmentClosure13(BookShelfFragment fragment1) {
        fragment = fragment1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        XXPermissions.gotoPermissionSettings(MPREpubReader.getInstance());
    }
}
