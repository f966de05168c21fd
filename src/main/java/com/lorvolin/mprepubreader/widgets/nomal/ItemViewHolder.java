/*
 * RecyclerView holder for one row view, which is also stored in a public itemView field that hides
 * the inherited one.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public View itemView;

    public ItemViewHolder(View view) {
        super(view);
        this.itemView = view;
    }
}
