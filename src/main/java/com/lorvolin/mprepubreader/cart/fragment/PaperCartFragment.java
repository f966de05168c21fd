/*
 * Android fragment that shows the paper-book cart and implements CartView so its presenter can
 * update the list, price, selection and empty state. onCreateView binds the views, and
 * onActivityCreated creates the presenter, wires the click listeners and starts loadCart. The
 * first refreshList builds the PaperCartAdapter, so onItemChanged and clearItems depend on it
 * having run. toggleEditMode swaps the settlement bar for a delete bar. The separate listener
 * classes reach into the package-private presenter, dialog and allSelected fields.
 */
package com.lorvolin.mprepubreader.cart.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.cart.CartBasePresenter;
import com.lorvolin.mprepubreader.cart.CartView;
import com.lorvolin.mprepubreader.cart.ShoppingCartActivity;
import viewutil.DisplayUtils;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

public class PaperCartFragment extends BaseFragment implements CartView {
    private PaperCartAdapter adapter;
    CartPresenter presenter;
    private RecyclerView recyclerView;
    private Context context3;
    private ImageView selectedIcon;
    private TextView selectedText;
    private TextView countText;
    private View selectTopView;
    private TextView totalPriceText;
    private RelativeLayout settlementLayout;
    private RelativeLayout deleteBottomLayout;
    private DefaultView defaultView;
    private View loadingView;
    private TextView deleteChooseText;
    private TextView deleteBottomText;
    private ImageView deleteBottomSelected;
    /**
     * Holds the most recently built confirmation dialog; showDeleteDialog overwrites it, and the
     * cancel and confirm listeners dismiss whatever it holds at click time.
     */
    Dialog dialog;
    private boolean editMode = false;
    /**
     * Shared by both select-all controls; each toggle flips it, and toggleEditMode resets it to
     * false.
     */
    boolean allSelected = false;

    /**
     * This stored context, not getContext(), is used for inflation, the adapter, the presenter and
     * the dp conversion.
     */
    public PaperCartFragment(Context context) {
        this.context3 = context;
    }

    @Override
    public final void setPresenter(Object presenter) {
        // The cast requires a CartPresenter, or it throws ClassCastException. onActivityCreated
        // later overwrites this field with its own new CartPresenter.
        this.presenter = (CartPresenter) (CartBasePresenter) presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's XML layout_ attributes are not applied, and container is
        // unused. Every view method below assumes these lookups have already run.
        View rootView = LayoutInflater.from(context3).inflate(R.layout.fragment_shopping_cart, null);
        loadingView = rootView.findViewById(R.id.loading);
        deleteBottomLayout = (RelativeLayout) rootView.findViewById(R.id.delete_bottom_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.lv_shopping_cart_list);
        selectedIcon = (ImageView) rootView.findViewById(R.id.iv_shopping_cart_selected);
        selectedText = (TextView) rootView.findViewById(R.id.tv_shopping_cart_selected);
        settlementLayout = (RelativeLayout) rootView.findViewById(R.id.ll_settlement_column_layout);
        countText = (TextView) rootView.findViewById(R.id.tv_shopping_cart_count);
        selectTopView = rootView.findViewById(R.id.select_top_view);
        totalPriceText = (TextView) rootView.findViewById(R.id.tv_shopping_cart_total_price);
        defaultView = (DefaultView) rootView.findViewById(R.id.dv_base_order_default_view);
        deleteBottomSelected = (ImageView) rootView.findViewById(R.id.delete_bottom_selected);
        deleteBottomText = (TextView) rootView.findViewById(R.id.delete_bottom_text);
        deleteChooseText = (TextView) rootView.findViewById(R.id.delete_bottom_choose);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        defaultView.setMessage(getContext().getString(R.string.no_buycart_messages), null);
        defaultView.setImage(R.drawable.icon_no_data);
        // The presenter must exist before loadCart and before any listener fires, because the
        // listeners and the first refreshList read this field.
        presenter = new CartPresenter(context3, this);
        loadingView.setVisibility(View.VISIBLE);
        countText.setOnClickListener(new PaperCartFragment$1(this));
        selectTopView.setOnClickListener(new PaperCartFragment$2(this));
        deleteBottomText.setOnClickListener(new PaperCartFragment$3(this));
        deleteBottomSelected.setOnClickListener(new PaperCartFragment$4(this));
        presenter.loadCart();
    }

    @Override
    public final void showDeleteDialog(final boolean all) {
        // Each call builds a new Dialog and replaces the field, so the listeners act on this
        // dialog until the next call.
        dialog = new Dialog(getActivity(), R.style.CustomDialog);
        // Android throws if this feature is requested after content is set, so it comes before
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.comfirm_dialog, null);
        TextView comfirmText = (TextView) contentView.findViewById(R.id.comfirm_text);
        comfirmText.setText(R.string.ensure_del);
        TextView cancelText = (TextView) contentView.findViewById(R.id.cancel_text);
        cancelText.setOnClickListener(new PaperCartFragment$5(this));
        TextView sureText = (TextView) contentView.findViewById(R.id.sure_text);
        sureText.setOnClickListener(new PaperCartFragment$6(this, all));
        dialog.setContentView(contentView);
        dialog.show();
    }

    public final void toggleEditMode() {
        // An existing adapter with zero items blocks the toggle. A null adapter, before the first
        // refreshList, does not block it.
        if (adapter != null && adapter.getItemCount() == 0) {
            return;
        }
        editMode = !editMode;
        if (editMode) {
            deleteBottomLayout.setVisibility(View.VISIBLE);
            settlementLayout.setVisibility(View.GONE);
        } else {
            deleteBottomLayout.setVisibility(View.GONE);
            settlementLayout.setVisibility(View.VISIBLE);
        }
        // In both directions nothing is marked all-selected and the price shows "0.0" before the
        // presenter recomputes the selection.
        allSelected = false;
        setTotalPrice("0.0");
        presenter.updateSelection();
    }

    public final void setDeleteAllSelected(boolean selected) {
        if (selected) {
            allSelected = true;
            deleteBottomSelected.setSelected(true);
            deleteChooseText.setText(R.string.select_no);
        } else {
            allSelected = false;
            deleteBottomSelected.setSelected(false);
            deleteChooseText.setText(R.string.order_alls);
        }
    }

    /**
     * The host must be a ShoppingCartActivity, because the cart-count update at the end casts
     * getActivity() to it, using adapter.countBooks().
     */
    @Override
    public final void refreshList() {
        // On the first call, only the adapter is set up and the loading view hidden. The
        // empty-state check runs only on later refreshes; the cart count is updated on every call.
        if ( adapter == null) {
            adapter = new PaperCartAdapter(context3, presenter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
            loadingView.setVisibility(View.GONE);
        } else {
            // On an empty list, both the settlement and delete bars are hidden so neither stays
            // over the default view.
            adapter.notifyDataSetChanged();
            if (adapter.getItemCount() == 0) {
                defaultView.setVisibility(View.VISIBLE);
                setSettlementVisible(View.GONE);
                deleteBottomLayout.setVisibility(View.GONE);
            }
        }
        ((ShoppingCartActivity)getActivity()).updateCartCount(String.valueOf(adapter.countBooks()));
    }

    @Override
    public final void onItemChanged(int position) {
        // This needs the adapter from the first refreshList; before that the adapter is null and
        // this throws NullPointerException.
        adapter.notifyItemChanged(position);
    }

    @Override
    public final void clearItems() {
        // Clearing the adapter's selection before notifyDataSetChanged redraws every row
        // unselected. If no items remain, the default view appears and the settlement bar is
        // hidden.
        adapter.selectedItems.clear();
        adapter.notifyDataSetChanged();
        adapter.items.size();
        if (adapter.items.size() == 0) {
            defaultView.setVisibility(View.VISIBLE);
            setSettlementVisible(View.GONE);
        }
    }

    @Override
    public final void setSettlementVisible(int visibility) {
        settlementLayout.setVisibility(visibility);
        // Hiding the bar lets the list fill its parent with no margin, while showing it gives the
        // list a bottom margin of DisplayUtils.dip2px for 44. The new LayoutParams replace the old
        // ones, dropping any RelativeLayout rules the list had.
        if (visibility == View.GONE) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            recyclerView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, DisplayUtils.dip2px(context3, 44.0F));
            recyclerView.setLayoutParams(params);
        }
    }

    @Override
    public final  void setSelectAll(boolean isSelected) {
        if (isSelected) {
            allSelected = true;
            selectedIcon.setSelected(true);
            selectedText.setText(R.string.select_no);
        } else {
            allSelected = false;
            selectedIcon.setSelected(false);
            selectedText.setText(R.string.order_alls);
        }
    }

    @Override
    public final void postRefresh() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(new PaperCartFragment$7(this), 500L);
    }

    @Override
    public final void showEmptyState(int books) {
        // Zero books shows the default view and hides the loading view. Any other count only hides
        // the default view and leaves the loading view as it is.
        if (books == 0) {
            defaultView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        } else {
            defaultView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setTotalPrice(String totalPrice) {
        // The string is inserted unchanged into the format_price resource, e.g. "0.0" from
        // toggleEditMode.
        totalPriceText.setText(String.format(getResources().getString(R.string.format_price), totalPrice));
    }

    @Override
    public final void showDeleteError() {
        showToastResource(R.string.del_fail);
    }

    @Override
    public void onDestroy() {
        // After this defaultView is null, so no method that touches it may run later.
        super.onDestroy();
        defaultView = null;
    }

}
