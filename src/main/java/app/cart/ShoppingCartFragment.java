/*
 * Shows the ebook shopping cart: a list fed by CartAdapter, a settlement bar for checkout, a
 * delete bar for edit mode, and an empty view. Views are found in onCreateView. The presenter is
 * then created and the first load started in onActivityCreated, and the presenter's callbacks
 * drive the adapter and bar visibility through updateList, showEmptyView and setSettlementVisible.
 * Listener classes in the package read and write allSelected, presenter and confirmDialog
 * directly, so those fields stay package-visible.
 */
package app.cart;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cartview.ShoppingCartView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.cart.ShoppingCartActivity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import viewutil.DisplayUtils;

public final class ShoppingCartFragment extends BaseFragment implements ShoppingCartView {
  /**
   * True while the delete bar replaces the settlement bar.
   */
  private boolean editMode = false;

  CartPresenter presenter;

  /**
   * Shared by both bars and written by CartBarClickListener, setSelectAll and setDeleteSelectAll.
   */
  boolean allSelected = false;

  private ImageView selectAllIcon;

  private TextView selectAllText;

  private TextView deleteSelectedIcon;

  private TextView deleteChooseText;

  private TextView deleteText;

  private TextView countText;

  private TextView totalPriceText;

  private View loadingView;

  PullToRefreshListView listView;

  /**
   * Replaced on each showDeleteConfirm call and read by the confirm and cancel listeners.
   */
  Dialog confirmDialog;

  private View selectTopView;

  private DefaultView emptyView;

  private RelativeLayout deleteBottomLayout;

  private RelativeLayout settlementLayout;

  private CartAdapter adapter;

  private Context context;

  public ShoppingCartFragment() {
  }

  /**
   * When the no-arg constructor is used instead, onCreateView falls back to the host activity as
   * context.
   */
  public ShoppingCartFragment(Context context) {
    this.context = context;
  }

  /**
   * The first call builds the adapter and hides the loading view. Later calls only redraw and
   * refresh the count.
   */
  public final void updateList() {
    if (this.adapter == null) {
      this.adapter = new CartAdapter(this.context, this.presenter);
      this.listView.setShowIndicator(false);
      this.listView.getRefreshableView().setHeaderDividersEnabled(false);
      this.listView.getRefreshableView().setFooterDividersEnabled(false);
      this.listView.setAdapter(this.adapter);
      this.loadingView.setVisibility(View.GONE);
    } else {
      this.adapter.notifyDataSetChanged();
      ((ShoppingCartActivity)this.getActivity()).showEbookCount("" + this.adapter.items.size());
      // getCount is 0 only when both the order list and the invalid list are empty.
      if (this.adapter.getCount() == 0) {
        this.emptyView.setVisibility(View.VISIBLE);
        this.setSettlementVisible(View.GONE);
        this.deleteBottomLayout.setVisibility(View.GONE);
      }
    }

  }

  /**
   * Any value other than GONE, such as VISIBLE or INVISIBLE, keeps the bottom margin for the bar.
   */
  public final void setSettlementVisible(int visibility) {
    this.settlementLayout.setVisibility(visibility);
    if (visibility == View.GONE) {
       RelativeLayout.LayoutParams fullParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
       fullParams.setMargins(0, 0, 0, 0);
       this.listView.setLayoutParams(fullParams);
    } else {
       // leave room for the 44dp settlement bar
       RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
       barParams.setMargins(0, 0, 0, DisplayUtils.dip2px(this.context, 44.0F));
       this.listView.setLayoutParams(barParams);
    }

  }

  public final void toggleEditMode() {
    // Edit mode can be entered before the adapter exists, but not once it holds no rows.
    if (this.adapter == null || this.adapter.getCount() != 0) {
       this.editMode = !this.editMode;
       if (this.editMode) {
          this.deleteBottomLayout.setVisibility(View.VISIBLE);
          this.settlementLayout.setVisibility(View.GONE);
       } else {
          this.deleteBottomLayout.setVisibility(View.GONE);
          this.settlementLayout.setVisibility(View.VISIBLE);
       }

       // Each toggle resets the selection in both bars and in the presenter, and shows a zero
       // total.
       this.allSelected = false;
       this.setSelectAll(false);
       this.setDeleteSelectAll(false);
       this.setTotalPrice("0.0");
       this.presenter.clearSelection();
    }

  }

  public final void showDeleteConfirm(boolean allDelete) {
    this.confirmDialog = new Dialog(this.getActivity(), R.style.CustomDialog);
    // FEATURE_NO_TITLE must be set before setContentView.
    this.confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    View dialogView = LayoutInflater.from(this.getActivity()).inflate(R.layout.comfirm_dialog, (ViewGroup)null);
    ((TextView)dialogView.findViewById(R.id.comfirm_text)).setText(R.string.ensure_del);
    TextView cancelText = (TextView)dialogView.findViewById(R.id.cancel_text);
    // Mode 4 falls to CartBarClickListener's default branch, which dismisses this dialog.
    CartBarClickListener cancelListener = new CartBarClickListener(this, 4);
    cancelText.setOnClickListener(cancelListener);
    TextView sureText = (TextView)dialogView.findViewById(R.id.sure_text);
    // Mode 0 routes the confirm to this fragment's presenter.
    DeleteConfirmClickListener sureListener = new DeleteConfirmClickListener(this, allDelete, 0);
    sureText.setOnClickListener(sureListener);
    this.confirmDialog.setContentView(dialogView);
    this.confirmDialog.show();
  }

  public final void setTotalPrice(String price) {
    // The price string is inserted into the format_fan_bei resource as is.
    this.totalPriceText.setText(String.format(this.getResources().getString(R.string.format_fan_bei), price));
  }

  /**
   * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
   * has one. The runnable fires after 500 ms.
   */
  public final void refreshLater() {
    (new Handler()).postDelayed(new RefreshRunnable(this, 0), 500L);
  }

  public final void showEmptyView(int count) {
    // Only 0 shows the empty view. Any other value hides it, including the View.GONE passed by
    // CartLoadCallback.
    if (count == 0) {
      this.emptyView.setVisibility(View.VISIBLE);
      this.loadingView.setVisibility(View.GONE);
    } else {
      this.emptyView.setVisibility(View.GONE);
    }

  }

  /**
   * Also writes allSelected, which keeps the flag in line with the icon even when called from
   * toggleEditMode.
   */
  public final void setSelectAll(boolean selected) {
    if (selected) {
      this.allSelected = true;
      this.selectAllIcon.setSelected(true);
      this.selectAllText.setText(R.string.select_no);
    } else {
      this.allSelected = false;
      this.selectAllIcon.setSelected(false);
      this.selectAllText.setText(R.string.order_alls);
    }

  }

  public final void setDeleteSelectAll(boolean selected) {
    if (selected) {
      this.allSelected = true;
      this.deleteSelectedIcon.setSelected(true);
      this.deleteChooseText.setText(R.string.select_no);
    } else {
      this.allSelected = false;
      this.deleteSelectedIcon.setSelected(false);
      this.deleteChooseText.setText(R.string.order_alls);
    }

  }

  public final void onItemsRemoved() {
     // Emptying this list makes getCount drop the trailing invalid block row on the next redraw.
     this.adapter.invalidItems.clear();
     this.adapter.notifyDataSetChanged();
     this.adapter.items.size();
    // Only the order list decides whether the cart is now empty.
    if (this.adapter.items.size() == 0) {
      this.emptyView.setVisibility(View.VISIBLE);
      this.setSettlementVisible(View.GONE);
    }

  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    this.emptyView.setMessage(this.getContext().getString(R.string.no_buycart_messages), null);
    this.emptyView.setImage(R.drawable.icon_no_data);
    // The presenter is created only after onCreateView has found the views it will update through
    // this fragment.
    this.presenter = new CartPresenter(this.context, this);
    this.loadingView.setVisibility(View.VISIBLE);
    this.listView.setShowIndicator(false);
    // Pulling is disabled, yet RefreshRunnable still ends any refresh state after each load.
    this.listView.setMode(PullToRefreshBase.Mode.DISABLED);
    this.selectTopView.setOnClickListener(new CartBarClickListener(this, 0));
    this.countText.setOnClickListener(new CartBarClickListener(this, 1));
    this.deleteText.setOnClickListener(new CartBarClickListener(this, 2));
    this.deleteSelectedIcon.setOnClickListener(new CartBarClickListener(this, 3));
    // The load starts last, after every listener is attached.
    this.presenter.loadOrders();
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     if (this.context == null) {
        this.context = this.getActivity();
     }
     View root = LayoutInflater.from(this.context).inflate(R.layout.ebook_shopping_cart, (ViewGroup)null);
     this.loadingView = root.findViewById(R.id.loading);
     this.deleteBottomLayout = (RelativeLayout)root.findViewById(R.id.delete_bottom_layout);
     this.listView = (PullToRefreshListView)root.findViewById(R.id.lv_shopping_cart_list);
     this.selectAllIcon = (ImageView)root.findViewById(R.id.iv_shopping_cart_selected);
     this.selectAllText = (TextView)root.findViewById(R.id.tv_shopping_cart_selected);
     this.settlementLayout = (RelativeLayout)root.findViewById(R.id.ll_settlement_column_layout);
     this.countText = (TextView)root.findViewById(R.id.tv_shopping_cart_count);
     this.selectTopView = root.findViewById(R.id.select_top_view);
     this.totalPriceText = (TextView)root.findViewById(R.id.tv_shopping_cart_total_price);
     this.emptyView = (DefaultView)root.findViewById(R.id.dv_base_order_default_view);
     this.deleteSelectedIcon = (TextView)root.findViewById(R.id.delete_bottom_selected);
     this.deleteText = (TextView)root.findViewById(R.id.delete_bottom_text);
     this.deleteChooseText = (TextView)root.findViewById(R.id.delete_bottom_selected);
     return root;
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // The dialog is dismissed if it is still showing, so it is not left open after the fragment is
    // destroyed.
    if (this.confirmDialog != null && this.confirmDialog.isShowing()) {
      this.confirmDialog.dismiss();
    }
  }
}
