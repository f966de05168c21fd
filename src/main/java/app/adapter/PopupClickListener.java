/*
 * Handles clicks on the comment popup's buttons by action code. Codes 0 and 1 dismiss the popup
 * and 2 does nothing. Any other code deletes the adapter's selected comment, through
 * deleteGoodsComment when the adapter's type is 0 and deleteMpComment otherwise, and then
 * dismisses the popup.
 */
package app.adapter;

import android.view.View;

/**
 * 评论列表点击事件监听器.
 */

final class PopupClickListener implements View.OnClickListener{
@Override
public final void onClick(View view)
{
	switch(action){
	
	case 0:
		owner.popup.dismiss();
		break;
	
	case 1:
		owner.popup.dismiss();
		
		break;
		
	case 2:
		
		break;

	default:
		if(owner.type != 0){
			CommentListAdapter.deleteMpComment(owner, owner.selectedComment);
		}else{
			CommentListAdapter.deleteGoodsComment(owner, owner.selectedComment);
		}
		owner.popup.dismiss();
		break;
	
	}
}

final CommentListAdapter owner;
public final int action;

/** 构造. */
public PopupClickListener(CommentListAdapter owner, int action){
	this.action = action;
	this.owner = owner;
}
}
