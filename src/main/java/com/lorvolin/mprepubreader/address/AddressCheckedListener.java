/*
 * Reacts to a checked-state change in one of two ways, chosen by the type fixed at construction.
 * For the edit-address switch, it writes "1" or "0" into the target activity's isDefault field.
 * For an address item, it puts that item's address entity into an Intent, returns it as the OK
 * result and finishes the list activity.
 */
package com.lorvolin.mprepubreader.address;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;

import com.lorvolin.mprepubreader.entity.AddressInfoEntity;

final class AddressCheckedListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * 编辑地址页面，是否默认地址Switch监听器
     */
    static final int TYPE_EDIT_ADDRESS_SWITCH = 0;

    /**
     * 地址项Item被选中
     */
    static final int TYPE_ADDRESS_ITEM = 1;

    /**
     * 监听类型
     */
    private final int type;

    /**
     * An EditAddressActivity or an AddressItemHolder, depending on the type; it is cast only when
     * a change arrives, so a mismatch fails at that point.
     */
    private final Object target;

    AddressCheckedListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (type){
            case TYPE_EDIT_ADDRESS_SWITCH:
                if (isChecked) {
                    ((EditAddressActivity)target).isDefault = "1";
                } else {
                    ((EditAddressActivity)target).isDefault = "0";
                }
                break;

            case TYPE_ADDRESS_ITEM:
                // 把选中的地址作为结果返回给上一页面
                AddressItemHolder holder = (AddressItemHolder) target;
                // The holder reaches the activity through its adapter's context, which must be an
                // AddressActivity for this cast.
                Activity activity = (AddressActivity) holder.adapter.context;
                AddressInfoEntity entity = holder.addressInfo;
                Intent intent = new Intent();
                intent.putExtra("addressInfoEntity", entity);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
        }
    }
}
