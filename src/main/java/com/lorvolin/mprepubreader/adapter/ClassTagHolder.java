/*
 * Pairs a title text view with the row position that click handlers read.
 */
package com.lorvolin.mprepubreader.adapter;

import android.widget.TextView;

final class ClassTagHolder {
    int position;
    TextView titleText;
}
