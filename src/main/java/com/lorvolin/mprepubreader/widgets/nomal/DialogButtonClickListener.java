/*
 * Click handler shared by the buttons of a CommentInputWindow: index 0 dismisses the window, and
 * any other index sends the typed text through the window's sendListener.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.text.TextUtils;
import android.view.View;

final class DialogButtonClickListener
  implements View.OnClickListener
{
  public final int index;
  final CommentInputWindow dialog;

  public DialogButtonClickListener(CommentInputWindow comment_input_window, int index)
  {
    this.index = index;
    this.dialog = comment_input_window;
  }

  public final void onClick(View view) {
	    switch (this.index) {
	    default:
	        CommentInputWindow commentInputWindow = this.dialog;
	        // Nothing happens without a listener or when the text is empty, and the window is not
	        // dismissed after sending.
	        if ((commentInputWindow.sendListener != null) && (!TextUtils.isEmpty(commentInputWindow.getText()))) {
	            ActionCallback callback = commentInputWindow.sendListener;
	            String text = commentInputWindow.getText();
	            // The listener is cast to RefreshCallback, so any other ActionCallback
	            // implementation fails here.
	            CommentPopupWindow.submitComment(((RefreshCallback) callback).popup, text);
	            return;
	        }
	        return;
	    case 0:
	        this.dialog.dismiss();
	        return;
	    }
	}
}
