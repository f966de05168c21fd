/*
 * Looks up the views of one publish book row once, when the holder is created, so binding can set
 * text, images and visibility without searching the view tree again.
 */
package com.lorvolin.mprepubreader.publishstore;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.lorvolin.mprepubreader.R;

public final class PublishBookViewHolder extends RecyclerView.ViewHolder {
    TextView authorText;
    TextView describeText;
    ImageView iconView;
    TextView nameText;
    TextView styleText1View;
    TextView styleText2View;
    TextView styleText3View;
    TextView typeText;

    PublishBookViewHolder(View view) {
        super(view);
        // findViewById returns null for any id the row layout lacks. onBindViewHolder uses every
        // one of these fields without a null check.
        this.nameText = (TextView) view.findViewById(R.id.bookname);
        this.iconView = (ImageView) view.findViewById(R.id.book_icon);
        this.authorText = (TextView) view.findViewById(R.id.book_author);
        this.describeText = (TextView) view.findViewById(R.id.book_detail);
        this.typeText = (TextView) view.findViewById(R.id.book_type);
        this.styleText1View = (TextView) view.findViewById(R.id.style_text1);
        this.styleText2View = (TextView) view.findViewById(R.id.style_text2);
        this.styleText3View = (TextView) view.findViewById(R.id.style_text3);
    }
}
