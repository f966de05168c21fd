/*
 * Handles the two buttons of the delete-confirmation popup, reaching the edit screen through the
 * parent EditAddressClickListener's activity. Cancel dismisses the popup. Confirm disables the
 * screen's delete button and asks its presenter to delete the address being edited.
 */
package com.lorvolin.mprepubreader.address;

import android.view.View;

final class DeleteAddressClickListener implements View.OnClickListener {
    /**
     * 取消删除
     */
    static final int TYPE_CANCEL_DELETE = 0;
    /**
     * 确认删除
     */
    static final int TYPE_CONFIRM_DELETE = 1;

    /**
     * 点击类型
     */
    private final int type;

    //弹出删除窗口的点击监听器
    private final EditAddressClickListener parentClickListener;

    DeleteAddressClickListener(EditAddressClickListener editAddressClickListener, int type) {
        this.parentClickListener = editAddressClickListener;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case TYPE_CANCEL_DELETE:
                parentClickListener.activity.popupWindow.dismiss();
                break;

            case TYPE_CONFIRM_DELETE:
                // The button is disabled before the request so that another tap cannot start a
                // second delete; the popup stays open.
                parentClickListener.activity.deleteButton.setEnabled(false);
                parentClickListener.activity.presenter.deleteAddress(parentClickListener.activity.addressEntity.getAddressId());
                break;
        }
    }
}
