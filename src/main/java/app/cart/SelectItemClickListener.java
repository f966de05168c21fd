/*
 * Toggles one ebook row's selection, keeping the entity flag, the row's icon and the presenter in
 * step.
 */
package app.cart;

import android.view.View;

import com.lorvolin.mprepubreader.entity.OrderEntity;

final class SelectItemClickListener implements View.OnClickListener {
  final CartItemHolder holder;
  final OrderEntity entity;

  SelectItemClickListener(CartItemHolder holder, OrderEntity entity, int position) {
    this.holder = holder;
    this.entity = entity;
  }

  @Override
  public final void onClick(View view) {
    OrderEntity entity = this.entity;
    // The entity flag flips first, so both the icon and the presenter receive the new state.
    entity.isSelected = !entity.isSelected;
    this.holder.selectIcon.setSelected(this.entity.isSelected);
    this.holder.owner.presenter.updateSelection(this.entity.isSelected, this.entity);
  }
}
