/*
 * Dispatches clicks on the edit-address screen according to the type fixed at construction:
 * choosing a region, opening the delete confirmation, going back, or saving. It stores what it
 * builds in the activity's regionPicker and popupWindow fields. It hands the popup's buttons to
 * DeleteAddressClickListener and dismiss handling to DismissListener, passing itself so they share
 * the same activity.
 */
package com.lorvolin.mprepubreader.address;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.lorvolin.mprepubreader.R;

import app.address.PickerBuilder;

import viewutil.DisplayUtils;

final class EditAddressClickListener implements View.OnClickListener {
    /**
     * 保存收件地址点击
     */
    static final int TYPE_SAVE = 0;
    /**
     * 返回点击
     */
    static final int TYPE_BACK = 1;
    /**
     * 删除点击
     */
    static final int TYPE_DELETE = 2;
    /**
     * 选择地区点击
     */
    static final int TYPE_SELECT_AREA = 3;
    /**
     * Package-visible so DeleteAddressClickListener can reach the screen through this listener.
     */
    final EditAddressActivity activity;
    private final int type;

    EditAddressClickListener(EditAddressActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (type) {
            case TYPE_SELECT_AREA:
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);//软键盘
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                // The first click builds the picker and attaches its listeners. The picker is
                // then shown on any click while it is not showing.
                if (activity.regionPicker == null) {
                    // The picker opens on the activity's current province, city and district;
                    // later clicks reuse it with those settings.
                    PickerBuilder pickerBuilder = new PickerBuilder(activity);
                    pickerBuilder.textSize();
                    pickerBuilder.title();
                    pickerBuilder.province(activity.province);
                    pickerBuilder.city(activity.city);
                    pickerBuilder.district(activity.district);
                    pickerBuilder.textColor(Color.parseColor("#000000"));
                    pickerBuilder.disableCyclic();
                    pickerBuilder.visibleItemsCount();
                    pickerBuilder.itemPadding();
                    activity.regionPicker = pickerBuilder.build();
                    activity.regionPicker.setOnRegionSelectedListener(new AddressCallback(this));
                    activity.regionPicker.setOnDismissListener(new DismissListener(this, 2));

                }
                if (!activity.regionPicker.isShowing()) {
                    // The window behind the picker is dimmed to 70% alpha while it shows.
                    DisplayUtils.setBackgroundAlpha(activity, 0.7f);
                    activity.regionPicker.show();
                }
                break;

            case TYPE_DELETE:
                // A new popup is inflated on every delete click and replaces any earlier one in
                // activity.popupWindow, with fresh listeners for its confirm and cancel buttons.
                View popupWindowView = activity.getLayoutInflater().inflate(R.layout.delete_address_popup_window, null);
                activity.popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                activity.popupWindow.setAnimationStyle(R.style.popupAnimations);
                activity.popupWindow.setOutsideTouchable(false);
                activity.popupWindow.setTouchable(true);
                popupWindowView.findViewById(R.id.tv_cancel_delete).setOnClickListener(new DeleteAddressClickListener(this, DeleteAddressClickListener.TYPE_CANCEL_DELETE));
                popupWindowView.findViewById(R.id.tv_confirm_delete).setOnClickListener(new DeleteAddressClickListener(this, DeleteAddressClickListener.TYPE_CONFIRM_DELETE));
                activity.popupWindow.setOnDismissListener(new DismissListener(this, 1));
                DisplayUtils.setBackgroundAlpha(activity, 0.7f);
                // The popup is centred over the rl_edit_address view and shifted 30 pixels down.
                activity.popupWindow.showAtLocation((View) activity.findViewById(R.id.rl_edit_address), Gravity.CENTER, 0, 30);
                break;

            case TYPE_BACK:
                activity.finish();
                break;

            case TYPE_SAVE:
                // Saving goes to the activity's static submitAddress, using its addressType.
                EditAddressActivity.submitAddress(activity, activity.addressType);
                break;
        }
    }
}
