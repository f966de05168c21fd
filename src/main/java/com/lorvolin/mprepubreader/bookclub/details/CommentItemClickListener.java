/*
 * Opens the reply input for a tapped comment. The list row maps to the presenter's comment list by
 * subtracting the two header rows; e.g. row 2 is comment 0.
 */
package com.lorvolin.mprepubreader.bookclub.details;

import android.view.View;
import android.widget.AdapterView;

import com.lorvolin.mprepubreader.entity.CommentEntity;

import java.util.ArrayList;

final class CommentItemClickListener implements AdapterView.OnItemClickListener
{
    final DynamicDetailsActivity activity;
    
    CommentItemClickListener(DynamicDetailsActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // the first two list rows are headers, not comments
        if(position <= 1) {
            return;
        }

        // getComments is cast to ArrayList here, so it must return one.
        this.activity.showReplyInput((CommentEntity)((ArrayList)this.activity.presenter.getComments()).get(position - 2));
    }
}
