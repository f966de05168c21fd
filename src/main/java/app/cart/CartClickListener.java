/*
 * Handles every click in the cart screen through one listener class, whose `action` code picks the
 * behaviour. CartFragment creates codes 0 to 3 for the checkout, top select-all, delete and
 * delete-bar select-all views, and code 4 for the cancel button of the delete dialog. The handlers
 * read and write the fragment's package-visible `presenter`, `allSelected` and `confirmDialog`.
 */
package app.cart;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.RenveTecOrderActivity;

import app.util.ToastUtils;

final class CartClickListener implements View.OnClickListener {
    public final int action;
    final CartFragment owner;

    public CartClickListener(CartFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // With nothing selected, a toast is shown and no screen opens.
                if (owner.presenter.getSelectedBooks().size() == 0) {
                    ToastUtils.show(R.string.select_orders, Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(owner.getActivity(), RenveTecOrderActivity.class);
                    // The selected books travel to RenveTecOrderActivity under the extra key
                    // "books".
                    intent.putExtra("books", owner.presenter.getSelectedBooks());
                    owner.startActivity(intent);
                }
                break;
            case 1:
                // The fragment flag is flipped first so the presenter and the bar both receive the
                // new value. For example, false becomes true, which selects every item and shows
                // the "select none" label.
                owner.allSelected = !owner.allSelected;
                owner.presenter.selectAll(owner.allSelected);
                owner.setSelectAllState(owner.allSelected);
                break;
            case 2:
                if (owner.presenter.getSelectedBooks().size() > 0) {
                    // Passes false as isMultiple, which the dialog's confirm listener receives.
                    owner.showDeleteConfirm(false);
                }
                break;
            case 3:
                owner.allSelected = !owner.allSelected;
                owner.presenter.selectAll(owner.allSelected);
                owner.setDeleteSelectAllState(owner.allSelected);
                break;
            // Reached by code 4 from the dialog's cancel button. showDeleteConfirm assigns
            // confirmDialog before that button exists.
            default:
                owner.confirmDialog.dismiss();
                break;
        }
    }
}
