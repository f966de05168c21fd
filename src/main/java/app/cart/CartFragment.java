/*
 * Hosts the cart screen for paper books and acts as the view that CartPresenter2 calls back.
 * onCreateView inflates the layout and looks up every widget. onActivityCreated then uses those
 * widgets, creates the presenter, attaches CartClickListeners and asks the presenter for data, so
 * it must run after onCreateView. The presenter's results arrive in loadCart, setTotalPrice,
 * setEmptyState and onDeleteSuccess. Edit mode swaps the settlement bar for the delete bar and
 * resets every selection. `allSelected` is shared by both select-all controls.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cartview.PaperCartView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.cart.ShoppingCartActivity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.PaperCartEntity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import java.util.Iterator;

import viewutil.DisplayUtils;

public final class CartFragment extends BaseFragment implements PaperCartView {
    private RecyclerView cartList;
    private View loadingView;
    private ImageView selectIcon;
    private TextView selectText;
    private TextView countText;
    private View selectTopView;
    private TextView totalPriceText;
    private RelativeLayout settlementLayout;
    private DefaultView emptyView;
    /**
     * Created in onActivityCreated; CartClickListener reaches it directly.
     */
    CartPresenter2 presenter;
    /**
     * Toggled by CartClickListener and overwritten by both setSelectAllState and
     * setDeleteSelectAllState, so one flag serves both bars.
     */
    boolean allSelected = false;
    private TextView deleteSelectIcon;
    private TextView deleteText;
    private RelativeLayout deleteBottomLayout;
    private TextView deleteChooseText;
    /**
     * Null until the first loadCart, which decides between creating the adapter and refreshing it.
     */
    private CartAdapter2 cartAdapter;
    private boolean editMode = false;
    /**
     * A new dialog is stored on each showDeleteConfirm; the cancel listener dismisses whichever
     * dialog is current.
     */
    Dialog confirmDialog;
    private Context context;

    public CartFragment() {
    }

    public CartFragment(Context context) {
        this.context = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces any context passed to the constructor; onCreateView and the adapter use this
        // value.
        this.context = context;
    }

    /**
     * The first call builds the adapter and layout manager and hides the loading view. Later calls
     * refresh the rows, update the book count in the activity and check for an empty cart.
     */
    public final void loadCart() {
        if (this.cartAdapter == null) {
            this.cartAdapter = new CartAdapter2(this.context, this.presenter);
            getActivity();
            this.cartList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            this.cartList.setAdapter(this.cartAdapter);
            this.loadingView.setVisibility(View.GONE);
        } else {
            this.cartAdapter.notifyDataSetChanged();
            // The hosting activity must be a ShoppingCartActivity, or this cast throws
            // ClassCastException.
            ShoppingCartActivity activity = (ShoppingCartActivity) getActivity();
            StringBuilder sb = new StringBuilder();
            Iterator it = this.cartAdapter.orders.iterator();
            // Counts books across all groups. Groups holding 2 and 3 books give "5".
            int books = 0;
            while (it.hasNext()) {
                PaperCartEntity entity = (PaperCartEntity) it.next();
                for (BookEntity book : entity.bookList) {
                    books++;
                }
            }
            activity.showPaperBookCount(sb.append(books).append("").toString());
            // A count of zero means no orders and no trailing invalid row. This check runs only on
            // the refresh branch.
            if (this.cartAdapter.getItemCount() == 0) {
                this.emptyView.setVisibility(View.VISIBLE);
                // 8 is View.GONE, so the list also loses its bottom margin.
                setBottomBarVisible(8);
                this.deleteBottomLayout.setVisibility(View.GONE);
            }
        }
    }

    public final void refreshItemAt(int position) {
        this.cartAdapter.notifyItemChanged(position);
    }

    public final void setBottomBarVisible(int visibility) {
        this.settlementLayout.setVisibility(visibility);
        // When the bar is gone the list fills the parent. When the bar is shown, a 44dp bottom
        // margin keeps the last row clear of the bar. Both branches replace the list's layout
        // params entirely.
        if (visibility == View.GONE) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            this.cartList.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, DisplayUtils.dip2px(this.context, 44.0f));
            this.cartList.setLayoutParams(params);
        }
    }

    public final void toggleEditMode() {
        // Toggling is ignored only when the adapter exists and has no rows; before the first load
        // it still toggles.
        if (this.cartAdapter == null || this.cartAdapter.getItemCount() != 0) {
            this.editMode = !this.editMode;
            if (this.editMode) {
                this.deleteBottomLayout.setVisibility(View.VISIBLE);
                this.settlementLayout.setVisibility(View.GONE);
            } else {
                this.deleteBottomLayout.setVisibility(View.GONE);
                this.settlementLayout.setVisibility(View.VISIBLE);
            }
            // Entering or leaving edit mode clears selection in both bars, resets the total to
            // "0.0" and clears the presenter's selection, so no stale choice carries across modes.
            this.allSelected = false;
            setSelectAllState(false);
            setDeleteSelectAllState(false);
            setTotalPrice("0.0");
            this.presenter.clearSelection();
        }
    }

    /**
     * Builds a fresh untitled dialog each time. Cancel uses CartClickListener code 4; confirm uses
     * DeleteConfirmClickListener with isMultiple and code 1.
     */
    public final void showDeleteConfirm(boolean isMultiple) {
        this.confirmDialog = new Dialog(getActivity(), R.style.CustomDialog);
        this.confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.comfirm_dialog, null);
        ((TextView) dialogView.findViewById(R.id.comfirm_text)).setText(R.string.ensure_del);
        ((TextView) dialogView.findViewById(R.id.cancel_text)).setOnClickListener(new CartClickListener(this, 4));
        ((TextView) dialogView.findViewById(R.id.sure_text)).setOnClickListener(new DeleteConfirmClickListener(this, isMultiple, 1));
        this.confirmDialog.setContentView(dialogView);
        this.confirmDialog.show();
    }

    public final void setTotalPrice(String price) {
        // The price text is inserted into the format_price string resource.
        this.totalPriceText.setText(String.format(getResources().getString(R.string.format_price), price));
    }

    public final void scheduleRefresh() {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread. RefreshRunnable code 1 runs 500 ms later.
        new Handler().postDelayed(new RefreshRunnable(this, 1), 500);
    }

    public final void setEmptyState(int state) {
        // State 0 shows the empty view and hides loading. Any other value only hides the empty
        // view and leaves loading as it is.
        if (state == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.loadingView.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    public final void setSelectAllState(boolean isSelected) {
        if (isSelected) {
            this.allSelected = true;
            this.selectIcon.setSelected(true);
            this.selectText.setText(R.string.select_no);
        } else {
            this.allSelected = false;
            this.selectIcon.setSelected(false);
            this.selectText.setText(R.string.order_alls);
        }
    }

    public final void setDeleteSelectAllState(boolean isSelected) {
        if (isSelected) {
            this.allSelected = true;
            this.deleteSelectIcon.setSelected(true);
            this.deleteChooseText.setText(R.string.select_no);
        } else {
            this.allSelected = false;
            this.deleteSelectIcon.setSelected(false);
            this.deleteChooseText.setText(R.string.order_alls);
        }
    }

    /**
     * Requires loadCart to have created the adapter. Clearing removedItems drops the trailing
     * invalid row. An empty cart then shows the empty view and hides the settlement bar.
     */
    public final void onDeleteSuccess() {
        CartAdapter2 adapter = this.cartAdapter;
        adapter.removedItems.clear();
        adapter.notifyDataSetChanged();
        int count = adapter.orders.size();
        if (this.cartAdapter.orders.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
            setBottomBarVisible(8);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.emptyView.setMessage(getContext().getString(R.string.no_buycart_messages), null);
        this.emptyView.setImage(R.drawable.icon_no_data);
        // The presenter is created only now, after onCreateView has found the views it will drive.
        this.presenter = new CartPresenter2(this.context, this);
        this.loadingView.setVisibility(View.VISIBLE);
        // Action codes match the cases in CartClickListener.onClick.
        this.countText.setOnClickListener(new CartClickListener(this, 0));
        this.selectTopView.setOnClickListener(new CartClickListener(this, 1));
        this.deleteText.setOnClickListener(new CartClickListener(this, 2));
        this.deleteSelectIcon.setOnClickListener(new CartClickListener(this, 3));
        // Requested last, so the loading view and listeners are in place before any response
        // arrives.
        this.presenter.requestCartData();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the stored context and a null parent rather than the supplied inflater and
        // container.
        View view = LayoutInflater.from(this.context).inflate(R.layout.fragment_shopping_cart, null);
        this.loadingView = view.findViewById(R.id.loading);
        this.deleteBottomLayout = (RelativeLayout) view.findViewById(R.id.delete_bottom_layout);
        this.cartList = (RecyclerView) view.findViewById(R.id.lv_shopping_cart_list);
        this.selectIcon = (ImageView) view.findViewById(R.id.iv_shopping_cart_selected);
        this.selectText = (TextView) view.findViewById(R.id.tv_shopping_cart_selected);
        this.settlementLayout = (RelativeLayout) view.findViewById(R.id.ll_settlement_column_layout);
        this.countText = (TextView) view.findViewById(R.id.tv_shopping_cart_count);
        this.selectTopView = view.findViewById(R.id.select_top_view);
        this.totalPriceText = (TextView) view.findViewById(R.id.tv_shopping_cart_total_price);
        this.emptyView = (DefaultView) view.findViewById(R.id.dv_base_order_default_view);
        this.deleteSelectIcon = (TextView) view.findViewById(R.id.delete_bottom_selected);
        this.deleteText = (TextView) view.findViewById(R.id.delete_bottom_text);
        this.deleteChooseText = (TextView) view.findViewById(R.id.delete_bottom_selected);
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
