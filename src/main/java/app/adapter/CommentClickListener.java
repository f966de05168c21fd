/*
 * Handles clicks on parts of one comment row; each instance carries its adapter, the comment and
 * an action code. Action 0 opens the adapter's popup, centered over the adapter's row view, for
 * this comment. Any other action opens ContactInfoActivity for the comment's author.
 */
package app.adapter;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.CommentEntity;

/**
 * 评论列表点击监听器.
 */

final class CommentClickListener implements View.OnClickListener{
	final CommentListAdapter owner;
	final CommentEntity comment;
	public final int action;
	
    /** 构造. */
	public CommentClickListener(CommentListAdapter owner, CommentEntity comment, int action) {
		this.action = action;
		this.owner = owner;
		this.comment = comment;
	}
	
	@Override
	public final void onClick(View view)
	{
		switch(action){
		
		case 0:
			// Set before the popup shows, because PopupClickListener's delete action reads
			// selectedComment from the same adapter.
			owner.selectedComment = comment;
			owner.popup.showAtLocation(owner.rowView, Gravity.CENTER, 0, 0);
			break;
		
		default:
			Intent startContactInfoActivity = new Intent(owner.context, ContactInfoActivity.class);
			startContactInfoActivity.putExtra("userId", comment.commentUserid);
			AppPrefs prefs = AppPrefs.getInstance();
			String userId = prefs.getUserId();
			// comefrom is 1 when the author is the signed-in user read from AppPrefs, and 2 for
			// anyone else.
			if(comment.commentUserid.equals(userId)){
				startContactInfoActivity.putExtra("comefrom", 1);
			}else{
				startContactInfoActivity.putExtra("comefrom", 2);
			}
			owner.context.startActivity(startContactInfoActivity);
			break;
		
		}
	}
}
