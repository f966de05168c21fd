/*
 * Keeps the title and subtitle text views of one row.
 */
package com.lorvolin.mprepubreader.adapter;

import android.widget.TextView;

final class SimpleTextHolder {
    public TextView title;
    public TextView subtitle;
}
