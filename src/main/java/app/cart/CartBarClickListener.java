/*
 * Dispatches clicks on the ebook cart's bottom bars and on the confirm dialog by a mode fixed at
 * construction. Modes 0 and 3 toggle select-all for the settlement bar and the delete bar. Mode 1
 * checks out the selection, mode 2 asks to delete it, and the default mode closes the confirm
 * dialog. Every mode reads or writes state held by the fragment passed in.
 */
package app.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ConfirmOrderActivity;

import app.util.ToastUtils;

final class CartBarClickListener implements View.OnClickListener {
  final ShoppingCartFragment fragment;

  public final int mode;

  public CartBarClickListener(ShoppingCartFragment fragment, int mode) {
    this.mode = mode;
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    int mode = this.mode;
    ShoppingCartFragment fragment = this.fragment;
    switch(mode) {
     case 0:
      // The flag flips first, so the presenter and the bar both receive the new value.
      // setSelectAll then writes the same value back into allSelected.
      fragment.allSelected = !fragment.allSelected;
      fragment.presenter.selectAll(fragment.allSelected);
      fragment.setSelectAll(fragment.allSelected);
      return;
     case 1:
      // Checkout needs at least one selected order. Otherwise a toast is shown and no screen
      // opens.
      if (fragment.presenter.getSelectedOrders().size() == 0) {
         ToastUtils.show(R.string.select_orders, Toast.LENGTH_SHORT);
      } else {
         Intent intent = new Intent(fragment.getActivity(), ConfirmOrderActivity.class);
         Bundle bundle = new Bundle();
         // putSerializable requires the returned selection to be Serializable. The receiving
         // screen reads it under "mBookEntity".
         bundle.putSerializable("mBookEntity", fragment.presenter.getSelectedOrders());
         intent.putExtras(bundle);
         fragment.startActivity(intent);
      }

      return;
     case 2:
      if (fragment.presenter.getSelectedOrders().size() > 0) {
         // false asks for deletion of the selected items only, and the confirm dialog is raised
         // only when the selection is non-empty.
         fragment.showDeleteConfirm(false);
      }

      return;
     case 3:
      fragment.allSelected = !fragment.allSelected;
      fragment.presenter.selectAll(fragment.allSelected);
      fragment.setDeleteSelectAll(fragment.allSelected);
      return;
    default:
      // The fragment builds the dialog's cancel listener with mode 4, which lands here. The dialog
      // must therefore exist before this branch runs.
      fragment.confirmDialog.dismiss();
    }
  }
}
