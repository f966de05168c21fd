/*
 * Handles clicks by type. For types 0 and 1 it casts target to BookClubAdapter and dismisses its
 * free-book popup. For any other type it casts target to BookClubFragment and sets MainActivity's
 * tab indicator to tab 0.
 */
package app.bookclub2;

import android.view.View;

import com.lorvolin.mprepubreader.activity.MainActivity;

final class PopupClickListener implements View.OnClickListener {
    final Object target;
    public final int type;

    public PopupClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

     @Override
     public final void onClick(View view) {
         switch (type) {
             case 0: {
                 ((BookClubAdapter)this.target).freeBookPopup.dismiss();
                 break;
             }
             case 1: {
                 ((BookClubAdapter)this.target).freeBookPopup.dismiss();
                 break;
             }
             default: {
                 ((MainActivity)((BookClubFragment)this.target).getActivity()).tabIndicator.setCurrentTab(0);
             }
         }
     }
}
