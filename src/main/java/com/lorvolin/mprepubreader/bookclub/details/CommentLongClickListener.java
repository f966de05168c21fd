/*
 * Shows the options dialog for a long-pressed comment, mapping rows to indexes the same way as the
 * tap handler (row 3 is comment 1). The dialog is created on first use and kept on the activity
 * for reuse. It is then given the comment id, the raw row position rather than the index, the
 * author name and false before being shown.
 */
package com.lorvolin.mprepubreader.bookclub.details;

import android.view.View;
import android.widget.AdapterView;

import app.dialog.CommentOptionsDialog;
import com.lorvolin.mprepubreader.entity.CommentEntity;

import java.util.ArrayList;

final class CommentLongClickListener implements AdapterView.OnItemLongClickListener
{
    final DynamicDetailsActivity activity;
    
    CommentLongClickListener(DynamicDetailsActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id)
    {
        // the first two list rows are headers, not comments
        if(position > 1)
        {
            CommentEntity comment = (CommentEntity)((ArrayList)activity.presenter.getComments()).get(position - 2);
            if(activity.commentController == null)
            {
                activity.commentController = new CommentOptionsDialog(activity);
            }

            activity.commentController.setData(comment.commentId, position, comment.commentUsername, false);
            activity.commentController.show();
        }

        // Returns true even for header rows, so the long press is consumed and no normal item
        // click follows it.
        return true;
    }
}
