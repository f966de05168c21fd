/*
 * Button handler for a ConfirmPopupWindow: index 0 only dismisses, and any other index calls
 * confirmListener.onConfirm before dismissing.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.View;

final class FilterDialogClickListener
  implements View.OnClickListener
{
  public final int index;
  final ConfirmPopupWindow dialog;

  public FilterDialogClickListener(ConfirmPopupWindow filter_confirm_dialog_custom, int index)
  {
    this.index = index;
    this.dialog = filter_confirm_dialog_custom;
  }

  public final void onClick(View view) {
	    switch (this.index) {
	    case 0:
	    	dialog.dismiss();
	        break;
	    default:
	        // confirmListener must be set, or this throws and the window stays open.
	        dialog.confirmListener.onConfirm();
	        dialog.dismiss();
	        break;
	    }
	}
}
