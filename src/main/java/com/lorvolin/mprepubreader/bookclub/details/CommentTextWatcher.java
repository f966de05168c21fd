/*
 * Swaps the comment send button's top icon as the input changes: the pressed icon while text is
 * present, and the normal icon once the field is emptied. Only the top drawable is set; the zeros
 * clear the left, right and bottom slots.
 */
package com.lorvolin.mprepubreader.bookclub.details;

import android.text.Editable;
import android.text.TextWatcher;

import com.lorvolin.mprepubreader.R;

final class CommentTextWatcher implements TextWatcher
{
    final DynamicDetailsActivity activity;
    
    CommentTextWatcher(DynamicDetailsActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // This runs after the edit completes, so deleting the last character restores the normal
        // icon.
        if(editable.toString().length() == 0) {
            this.activity.commentSendButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.note_commit_nomal, 0, 0);
        }
    }
    
    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after)
    {
    }
    
    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count)
    {
        // Any non-empty text sets the pressed icon again on each change, so typing after clearing
        // switches it back.
        if(text.toString().length() > 0) {
            this.activity.commentSendButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.note_commit_pressed, 0, 0);
        }
    }
}
