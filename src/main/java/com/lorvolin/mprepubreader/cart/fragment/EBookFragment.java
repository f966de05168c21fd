/*
 * Shows the e-book part of the cart as a list with a settlement bar and an edit-mode delete bar,
 * acting as the ShoppingCartView for an EBookCartPresenter. onCreateView inflates the layout and
 * binds the widgets. onActivityCreated then creates the presenter, wires the select-all, checkout
 * and delete listeners, and calls loadCart last, so every widget exists before the presenter calls
 * back. The presenter drives the display through showList, clearList, showEmptyState and
 * showTotalPrice, and the fragment passes user selections back to it. The allSelected flag is
 * shared by both select-all controls and is cleared whenever edit mode toggles.
 */
package com.lorvolin.mprepubreader.cart.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.cart.ShoppingCartActivity;
import com.lorvolin.mprepubreader.cart.ShoppingCartPresenter;
import com.lorvolin.mprepubreader.cart.ShoppingCartView;
import com.lorvolin.mprepubreader.activity.ConfirmOrderActivity;
import viewutil.DisplayUtils;
import app.util.ToastUtils;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

public class EBookFragment extends BaseFragment implements ShoppingCartView {
    EBookCartPresenter presenter;
    /**
     * 电子书视图组件
     */
    PullToRefreshListView listView;
    private EBookCartAdapter adapter;
    private RelativeLayout deleteBottomLayout, settlementLayout;
    private TextView selectAllText, countText, totalPriceText, deleteBottomText, deleteChooseText;
    private View topSelectView, loadingView;
    private ImageView selectAllIcon, deleteBottomIcon;
    private DefaultView emptyView;
    private boolean editMode=false;
    boolean allSelected = false;
    /**
     * Context given to the constructor. When the system re-creates the fragment through the
     * no-argument constructor, this stays null until onCreateView falls back to the activity.
     */
    private Context context2;
    /**
     * 构造函数
     */
    public EBookFragment() {
    }

    public EBookFragment(Context context) {
        this.context2 = context;
    }

    /**
     * 加载组件视图
     *
     * @return 结果显示组件
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context2 == null) {
            context2 = getActivity();
        }
        // The layout is inflated without a parent; the framework attaches the returned view to the
        // container itself.
        View view = LayoutInflater.from(context2).inflate(
                R.layout.ebook_shopping_cart, null);
        loadingView = (View) view.findViewById(R.id.loading);
        deleteBottomLayout = (RelativeLayout) view.findViewById(R.id.delete_bottom_layout);
        listView = (PullToRefreshListView) view
                .findViewById(R.id.lv_shopping_cart_list);
        selectAllIcon = (ImageView) view
                .findViewById(R.id.iv_shopping_cart_selected);
        selectAllText = (TextView) view.findViewById(R.id.tv_shopping_cart_selected);
        settlementLayout = (RelativeLayout) view.findViewById(R.id.ll_settlement_column_layout);
        countText = (TextView) view
                .findViewById(R.id.tv_shopping_cart_count);
        topSelectView = (View) view
                .findViewById(R.id.select_top_view);
        totalPriceText= (TextView) view
                .findViewById(R.id.tv_shopping_cart_total_price);
        emptyView = (DefaultView) view
                .findViewById(R.id.dv_base_order_default_view);
        deleteBottomIcon = (ImageView) view
                .findViewById(R.id.delete_bottom_selected);
        deleteBottomText = (TextView) view
                .findViewById(R.id.delete_bottom_text);
        deleteChooseText = (TextView) view
                .findViewById(R.id.delete_bottom_choose);
        return view;
    }

    /**
     * 与组件有关的逻辑初始化等操作
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        emptyView.setMessage(getContext().getString(R.string.no_buycart_messages), null);
        emptyView.setImage(R.drawable.icon_no_data);
        // The presenter is created here, which replaces any presenter handed in earlier through
        // attachPresenter.
        presenter = new EBookCartPresenter(context2, this);
        // The loading view stays visible until showList builds the adapter or showEmptyState
        // reports zero items.
        loadingView.setVisibility(View.VISIBLE);
        listView.setShowIndicator(false);
        // Pulling is switched off, so the list is filled only through presenter.loadCart.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        // 全选按钮监听
        topSelectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                                  // Flips the shared flag and pushes it to the presenter before
                                  // updating the top icon and label. setSelectAll then writes the
                                  // same value back into allSelected.
                                  allSelected = !allSelected;
                                  presenter.selectAll(allSelected);
                                  setSelectAll(allSelected);
            }
        });

        // 结算按钮监听
        countText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checkout needs at least one selected book; otherwise a toast is shown and no
                // activity starts.
                if (presenter.getSelectedBooks().size() == 0) {
                    ToastUtils.show(R.string.select_orders, 0);
                    return;
                }
                Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
                Bundle bundle = new Bundle();
                // The selected books go to ConfirmOrderActivity as a Serializable extra under the
                // key "mBookEntity".
                bundle.putSerializable("mBookEntity", presenter.getSelectedBooks());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        deleteBottomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete dialog opens only when something is selected. Passing false makes its
                // confirm button call deleteChosenBooks.
                if (presenter.getSelectedBooks().size() > 0) {
                    showConfirmDialog(false);
                }
            }
        });
        deleteBottomIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                                // Same toggle as the top select-all control, but it updates the
                                // delete bar's icon and label instead.
                                allSelected = !allSelected;
                                presenter.selectAll(allSelected);
                                setDeleteSelectAll(allSelected);
            }
        });
        presenter.loadCart();
    }

    /**
     * Does nothing once an adapter exists and holds no rows; before the first showList it still
     * toggles. Each toggle swaps the delete bar and the settlement bar, clears both select-all
     * controls, shows a total of "0.0" and resets the presenter's selection, so no selection
     * carries over between modes.
     */
    public void toggleEditMode() {
        if (adapter != null && adapter.getCount() == 0) {
            return;
        }
        editMode = !editMode;
        if(editMode){
            deleteBottomLayout.setVisibility(View.VISIBLE);
            settlementLayout.setVisibility(View.GONE);
        }else {
            deleteBottomLayout.setVisibility(View.GONE);
            settlementLayout.setVisibility(View.VISIBLE);
        }
        allSelected = false;
        setSelectAll(false);
        setDeleteSelectAll(false);
        showTotalPrice("0.0");
        presenter.resetSelection();
    }
    /**
     * Kept in a field so onDestroy can dismiss it if it is still showing.
     */
    Dialog confirmDialog ;

    @Override
    public void showConfirmDialog(final boolean isDeleteAll) {
        // Each call builds a new dialog and overwrites the field.
        confirmDialog  = new Dialog(
                getActivity(), R.style.CustomDialog);
        confirmDialog.requestWindowFeature(
                Window.FEATURE_NO_TITLE);

        View dialogView = LayoutInflater.from(
                getActivity()).inflate(
                R.layout.comfirm_dialog, null);
        ((TextView) dialogView.findViewById(R.id
                .comfirm_text)).setText(R.string.ensure_del);
        dialogView.findViewById(R.id.cancel_text)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog
                                        .dismiss();
                            }
                        });
        dialogView.findViewById(R.id.sure_text)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The flag captured at creation chooses between
                                // deleteAllChosenBooks and deleteChosenBooks. The dialog is
                                // dismissed after either call.
                                if (isDeleteAll) {
                                    presenter.deleteAllChosenBooks();
                                } else {
                                    presenter.deleteChosenBooks();
                                }
                                confirmDialog
                                        .dismiss();
                            }
                        });
        confirmDialog.setContentView(dialogView);
        confirmDialog.show();
    }

    @Override
    public void attachPresenter(ShoppingCartPresenter presenter) {
        // The cast requires an EBookCartPresenter; any other presenter type throws a
        // ClassCastException.
        this.presenter = (EBookCartPresenter) presenter;
    }

    @Override
    public void showList() {
        // The first call builds the adapter from the presenter and hides the loading view. Later
        // calls only notify the adapter, report the bookList size to the host, which must be a
        // ShoppingCartActivity, and show the empty view with both bars hidden once no rows remain.
        if (adapter == null) {
            adapter = new EBookCartAdapter(context2, presenter);
            listView.setShowIndicator(false);
            ((ListView) listView.getRefreshableView()).setHeaderDividersEnabled(false);
            ((ListView) listView.getRefreshableView()).setFooterDividersEnabled(false);
            listView.setAdapter(adapter);
            loadingView.setVisibility(View.GONE);
        } else {
            adapter.notifyDataSetChanged();
            ((ShoppingCartActivity)getActivity()).showEbookCount(adapter.bookList.size()+"");
            if(adapter.getCount() == 0){
                emptyView.setVisibility(View.VISIBLE);
                setSettlementVisibility(View.GONE);
                deleteBottomLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void clearList() {
        // Cart items are cleared before the notify call. Whether the empty view appears then
        // depends on bookList, not on cartItems.
        adapter.cartItems.clear();
        adapter.notifyDataSetChanged();
        adapter.bookList.size();
        if(adapter.bookList.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
            setSettlementVisibility(View.GONE);
        }
    }

    /**
     * 设置底部结算栏显示与隐藏
     *
     * @param isVisibility
     */
    @Override
    public void setSettlementVisibility(int isVisibility) {
        // When the bar is hidden, the list fills its parent with no margin. When the bar is shown,
        // the list gets a bottom margin of 44 dp converted by DisplayUtils.dip2px, so the last
        // rows are not covered by the bar.
        settlementLayout.setVisibility(isVisibility);
        if (isVisibility == View.GONE) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 0, 0, 0);
            listView.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 0, 0, DisplayUtils.dip2px(context2,44.0F));
            listView.setLayoutParams(lp);
        }
    }

    /**
     * 设置全选中
     */
    public void setSelectAll(boolean selectAll){
        // Keeps allSelected, the top icon's selected state and the label in step. The label reads
        // select_no while everything is selected and order_alls otherwise.
        if(selectAll){
            allSelected = true;
            selectAllIcon.setSelected(true);
            selectAllText.setText(R.string.select_no);
        }else {
            allSelected = false;
            selectAllIcon.setSelected(false);
            selectAllText.setText(R.string.order_alls);
        }
    }

    /**
     * The same as setSelectAll, but for the delete bar's icon and label.
     */
    public void setDeleteSelectAll(boolean selectAll){
        if(selectAll){
            allSelected = true;
            deleteBottomIcon.setSelected(true);
            deleteChooseText.setText(R.string.select_no);
        }else {
            allSelected = false;
            deleteBottomIcon.setSelected(false);
            deleteChooseText.setText(R.string.order_alls);
        }
    }

    @Override
    public void refreshDelayed() {
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one. Ending the refresh is delayed by 500 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 500);
    }

    @Override
    public void showEmptyState(int size) {
        // A size of zero shows the empty view and hides the loading view. Any other size only
        // hides the empty view and leaves the loading view to showList.
        if (size == 0) {
            emptyView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTotalPrice(String price) {
        // The price string is inserted into the format_fan_bei resource; toggleEditMode passes
        // "0.0" here to zero the display.
        totalPriceText.setText(String.format(getResources().getString(R.string.format_fan_bei),price));
    }

    @Override
    public void showDeleteFailed() {
        showToastResource(R.string.del_fail);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(this.confirmDialog != null && this.confirmDialog.isShowing()){
            this.confirmDialog.dismiss();
        }
        emptyView = null;
    }
}
