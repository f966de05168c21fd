/*
 * Declares an Activity with no members of its own, adding nothing to Activity.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import android.app.Activity;

public class BookCommentListWebView extends Activity {
}
