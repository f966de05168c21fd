/*
 * Handles two clicks by mode. Mode 0 opens the presenter's delete dialog from the adapter's
 * invalid block. Any other mode toggles a whole publisher group in the paper cart.
 */
package app.cart;

import android.view.View;

final class CartItemClickListener implements View.OnClickListener {
  final Object target;
  public final int mode;

  public CartItemClickListener(Object target, int mode) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public final void onClick(View view) {
    int mode = this.mode;
    Object target = this.target;
    switch(mode) {
     case 0:
      ((CartAdapter)target).presenter.showDeleteDialog();
      return;
     default:
      PublisherViewHolder holder = (PublisherViewHolder)target;
      // The group icon's current state decides the direction. The presenter is updated for the
      // group's position first, and then each book row in the holder is set to the same state.
      if (holder.selectIcon.isSelected()) {
         holder.selectIcon.setSelected(false);
         holder.adapter.presenter.selectGroup(holder.position, false);
         PublisherViewHolder.setBooksSelected(holder, false);
      } else {
         holder.selectIcon.setSelected(true);
         holder.adapter.presenter.selectGroup(holder.position, true);
         PublisherViewHolder.setBooksSelected(holder, true);
      }
    }
  }
}
