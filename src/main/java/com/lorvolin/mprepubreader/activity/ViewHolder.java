/*
 * Plain holder for one TextView, set directly through its package-private field.
 */
package com.lorvolin.mprepubreader.activity;

import android.widget.TextView;

final class ViewHolder
{

    TextView textView;

    ViewHolder()
    {
    }
}
