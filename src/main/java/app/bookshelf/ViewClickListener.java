/*
 * A click listener shared by four fragments; index selects both the action and the cast applied to
 * owner. Index 0 switches MainActivity's tab indicator to the first tab, reached through the
 * bookshelf fragment's activityCallback. Index 1, 2, or any other value dismisses the dialog of
 * the private session, recent attention or system message fragment. The owner passed in must match
 * its index, or the cast throws ClassCastException.
 */
package app.bookshelf;

import android.view.View;

import com.lorvolin.mprepubreader.activity.MainActivity;
import com.lorvolin.mprepubreader.application.BaseFragment;

final class ViewClickListener implements View.OnClickListener {
   public final int index;
   final BaseFragment owner;

   public ViewClickListener(BaseFragment baseFragment, int index) {
      this.index = index;
      this.owner = baseFragment;
   }

   @Override
   public final void onClick(View view) {
      switch (this.index) {
         case 0:
            ((MainActivity) ((BookShelfFragment) this.owner).activityCallback).tabIndicator.setCurrentTab(0);
            break;
         case 1:
            ((PrivateSessionFragment) this.owner).dialog.dismiss();
            break;
         case 2:
            ((RecentAttentionFragment) this.owner).dialog.dismiss();
            break;
         default:
            ((SystemMessageFragment) this.owner).dialog.dismiss();
            break;
      }
   }
}
