/*
 * Confirms a delete from the dialog built by either cart fragment. Mode 0 targets the ebook cart
 * and any other mode the paper cart. The deleteAll flag picks between deleting the whole cart and
 * deleting only the selected items, and the dialog is closed after the presenter is called.
 */
package app.cart;

import android.view.View;

import com.lorvolin.mprepubreader.application.BaseFragment;

final class DeleteConfirmClickListener implements View.OnClickListener {
  final BaseFragment target;

  final boolean deleteAll;

  public final int mode;

  public DeleteConfirmClickListener(BaseFragment target, boolean deleteAll, int mode) {
    this.mode = mode;
    this.target = target;
    this.deleteAll = deleteAll;
  }

  @Override
  public final void onClick(View view) {
    int mode = this.mode;
    BaseFragment target = this.target;
    boolean deleteAll = this.deleteAll;
    switch(mode) {
     case 0:
      // The ebook fragment's delete bar passes false, so it reaches deleteSelectedItems.
      if (deleteAll) {
        ((ShoppingCartFragment) target).presenter.deleteCartItems();
      } else {
        ((ShoppingCartFragment) target).presenter.deleteSelectedItems();
      }

      ((ShoppingCartFragment) target).confirmDialog.dismiss();
      return;
     default:
      if (deleteAll) {
        ((CartFragment) target).presenter.deleteCartItems();
      } else {
        ((CartFragment) target).presenter.deleteSelectedItems();
      }

      ((CartFragment) target).confirmDialog.dismiss();
    }
  }
}
