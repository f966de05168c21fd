/*
 * Shows the user's shipping addresses in a pull-to-refresh list and lets them add, edit, delete or
 * set a default address. An AddressPresenter loads and changes the data and calls back into this
 * activity, which copies the results into the addresses list that the adapter reads. The intent
 * extra "type" equal to 3 switches to a picking mode, where tapping a row returns that address as
 * the result. In every other mode, rows carry edit, delete and default controls.
 * EditAddressActivity is started for a result with request code 0 to add an address or 1 to edit
 * one, and RESULT_OK from either reloads the list.
 */
package com.lorvolin.mprepubreader.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.entity.AddressInfoEntity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import java.util.ArrayList;
import java.util.Collections;

import addressmodel.AddressListener;
import app.util.ToastUtils;
import viewutil.DisplayUtils;

/**
 * 我的收货地址管理
 */
public class AddressActivity extends BaseActivity implements AddressListener {
    /**
     * The list widget wraps a ListView; getRefreshableView() returns the inner ListView, which
     * takes the divider options.
     */
    PullToRefreshListView listView;
    /**
     * The activity owns this list, and both adapters receive the same reference. Clearing or
     * filling it here, then calling notifyDataSetChanged, is how the rows change.
     * AddressBarClickListener also reads its size to enforce the limit of 10 addresses.
     */
    ArrayList addresses = new ArrayList();
    AddressPresenter presenter;
    /**
     * Holds the most recent delete-confirmation popup and stays null until showDeletePopup first
     * runs. It is read by onBackPressed, by the delete callbacks and by the popup's cancel button.
     */
    PopupWindow popupWindow;
    private BaseAdapter adapter;
    private AddressInfoEntity addressEntity;
    /**
     * Taken from the intent in onCreate, with a default of 1. Only the value 3 changes behaviour
     * here: it selects the picking adapter and the item-click handler.
     */
    private int type = 1;
    private DefaultView defaultView;

    /**
     * Called when a delete fails. It shows a toast and closes the popup, and leaves the list
     * unchanged.
     */
    public final void showDeleteError() {
        ToastUtils.show(getString(R.string.delete_address_error));
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    /**
     * The popup is closed before the reload, so the list is fetched again without the deleted row.
     */
    public final void onDeleteSucceeded() {
        ToastUtils.showToastWithText(0, getString(R.string.delete_address_ok));
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
        reloadAddresses();
    }

    public final void showLoadError(String message) {
        ToastUtils.show(message);
        // The empty-state view is shown only when the load fails and nothing is already listed.
        if (this.addresses != null && this.addresses.size() == 0 && this.defaultView.getVisibility() != View.VISIBLE) {
            this.defaultView.setVisibility(View.VISIBLE);
        }
        // The null check covers a callback that arrives before onCreate has created the adapter.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a new popup on each call and replaces the field. Cancel uses AddressBarClickListener
     * with action 0, which dismisses the popup. Confirm uses DeleteClickListener, which sends the
     * address id to the presenter. DismissListener with kind 0 restores the window alpha when the
     * popup closes.
     */
    public final void showDeletePopup(AddressInfoEntity addressInfoEntity) {
        View inflate = getLayoutInflater().inflate(R.layout.delete_address_popup_window, null);
        // The popup matches the parent in both sizes, so it covers the whole window
        // behind the dimmed background.
        this.popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.popupWindow.setAnimationStyle(R.style.popupAnimations);
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setTouchable(true);
        inflate.findViewById(R.id.tv_cancel_delete).setOnClickListener(new AddressBarClickListener(this, 0));
        inflate.findViewById(R.id.tv_confirm_delete).setOnClickListener(new DeleteClickListener(this, addressInfoEntity));
        this.popupWindow.setOnDismissListener(new DismissListener(this, 0));
        // Dims the window to 0.7 alpha while the popup is open, and DismissListener sets it back
        // to 1.0.
        DisplayUtils.setBackgroundAlpha(this, 0.7f);
        // The popup is centred and shifted 30 pixels down.
        this.popupWindow.showAtLocation((View) findViewById(R.id.rl_address_main), Gravity.CENTER, 0, 30);
    }

    /**
     * Receives a loaded list from the presenter. An empty result leaves the current rows and the
     * empty-state view untouched. Otherwise it hides the empty view and replaces the rows. For
     * example, a result of [A, B, C] is shown as C, B, A.
     */
    public final void showAddresses(ArrayList loaded) {
        if (loaded.size() == 0) {
            this.adapter.notifyDataSetChanged();
            return;
        }
        if (this.defaultView.getVisibility() == View.VISIBLE) {
            this.defaultView.setVisibility(View.INVISIBLE);
        }
        this.addresses.clear();
        // The reverse is applied in place to the caller's list before its contents are copied in.
        Collections.reverse(loaded);
        this.addresses.addAll(loaded);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Empties the visible list at once and asks the presenter for fresh data, which arrives
     * through showAddresses or showLoadError. It runs on create, on pull-to-refresh, after a
     * successful delete and after an OK result from the editor.
     */
    public final void reloadAddresses() {
        if (this.addresses != null && this.addresses.size() > 0) {
            this.addresses.clear();
            this.adapter.notifyDataSetChanged();
        }
        this.presenter.fetchAddresses();
    }

    /**
     * Dispatches a row action. Type 0 sends the changed entity to the presenter (the set-default
     * path), and type 2 opens the editor. Type 1 and any other value do nothing. The parameter
     * hides the type field.
     */
    public final void handleAddressAction(AddressInfoEntity addressInfoEntity, int type) {
        switch (type) {
            case 0:
                this.presenter.updateAddress(addressInfoEntity);
                return;
            case 1:
            default:
                return;
            case 2:
                Intent intent = new Intent(this, EditAddressActivity.class);
                // Only case 2 reaches this line, so the editor always receives 2, which it treats
                // as edit mode.
                intent.putExtra("type", type);
                intent.putExtra("addressEntity", addressInfoEntity);
                startActivityForResult(intent, 1);
                return;
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 0 comes from the add button and 1 from a row's edit button. Both reload
        // only on RESULT_OK.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                reloadAddresses();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            reloadAddresses();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back closes an open popup first. It finishes the activity only when no popup is showing.
        if (this.popupWindow == null || !this.popupWindow.isShowing()) {
            finish();
        } else {
            this.popupWindow.dismiss();
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_shipping_address);
        // In picking mode, the address passed in is handed to AddressListAdapter.
        this.type = getIntent().getIntExtra("type", 1);
        if (this.type == 3) {
            this.addressEntity = (AddressInfoEntity) getIntent().getParcelableExtra("addressEntity");
        }
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBarView.setup(View.VISIBLE, View.GONE, View.GONE, getString(R.string.shipping_address_title));
        titleBarView.getBackButton().setOnClickListener(new AddressBarClickListener(this, 1));
        this.defaultView = (DefaultView) findViewById(R.id.fl_addressList).findViewById(R.id.defaultView_address);
        this.listView = (PullToRefreshListView) findViewById(R.id.lv_receiver_address);
        this.listView.setShowIndicator(false);
        this.listView.getRefreshableView().setHeaderDividersEnabled(false);
        this.listView.getRefreshableView().setFooterDividersEnabled(false);
        if (this.type == 3) {
            // The picking adapter pairs with AddressItemClickListener, which reads each row's
            // AddressItemHolder tag. The two are only wired together in this branch.
            this.adapter = new AddressListAdapter(this, this.addressEntity, this.addresses, this);
            this.listView.setAdapter(this.adapter);
            this.listView.setOnItemClickListener(new AddressItemClickListener(this));
        } else {
            this.adapter = new AddressAdapter(this, this.addresses, this);
            this.listView.setAdapter(this.adapter);
        }
        // AddressCallback's onRefresh casts its owner to AddressActivity and calls
        // reloadAddresses.
        this.listView.setOnRefreshListener(new AddressCallback(this));
        ((Button) findViewById(R.id.btn_add_address)).setOnClickListener(new AddressBarClickListener(this, 2));
        // The presenter must exist before reloadAddresses runs, because that method calls
        // presenter.fetchAddresses.
        this.presenter = new AddressPresenter(this, this);
        reloadAddresses();
    }
}
