/*
 * A form that adds a shipping address (type 1) or edits one (type 2). In edit mode, onCreate fills
 * the fields from the passed entity and shows the region from its stored full address, or from a
 * RegionLookupTask in mode 1. Saving goes through EditAddressClickListener to submitAddress, which
 * validates the input and then calls the presenter's create or update method. The presenter
 * reports back through the success and error methods, which re-enable the save button and, on
 * success, return RESULT_OK to AddressActivity.
 */
package com.lorvolin.mprepubreader.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.AddressInfoEntity;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import addressmodel.EditAddressCallback;
import app.address.RegionPicker;
import app.pay.packet.StatusBarUtils;
import app.util.ToastUtils;

/**
 * 地址编辑
 */
public class EditAddressActivity extends Activity implements EditAddressCallback {
    private EditText nameEdit;
    private EditText phoneEdit;
    private RelativeLayout regionLayout;
    private String recipientName;
    private String recipientPhone;
    private String detailAddress;
    /**
     * Copied from the passed entity in edit mode and written back to it when an update is
     * submitted.
     */
    private String addressId;
    private TextView saveButton;
    private RelativeLayout deleteLayout;
    private EditText detailEdit;
    private CheckBox defaultCheck;
    EditAddressPresenter presenter;
    AddressInfoEntity addressEntity;
    TextView deleteButton;
    PopupWindow popupWindow;
    /**
     * Holds "1" or "0". It is set from the checkbox at submit time, just before the entity is
     * sent.
     */
    String isDefault = "0";
    /**
     * Stays -1 until onCreate reads the intent, which defaults to 1 (add mode).
     */
    int addressType = -1;
    /**
     * Required by submitAddress. It comes from the entity in edit mode or from the region picker
     * through AddressCallback.
     */
    String districtId;
    String regionDisplay;
    /**
     * These defaults hold until edit mode replaces them with the first three parts of the stored
     * full address.
     */
    String province = "北京";
    String city = "北京市";
    String district = "东城区";
    TextView regionText;
    RegionPicker regionPicker;
    /**
     * Read as comma-separated parts, of which the first three are taken as province, city and
     * district.
     */
    String fullAddress;

    /**
     * Trims the four inputs and checks them in order: name present, phone present, phone format,
     * district chosen, detail present. The first failure shows its toast and stops. For example,
     * an empty name with a bad phone shows only the name toast. Once all checks pass, type 2
     * updates the existing entity and type 1 creates a new one. Any other type does nothing.
     */
    static void submitAddress(EditAddressActivity editAddressActivity, int type) {
        editAddressActivity.recipientName = editAddressActivity.nameEdit.getText().toString().trim();
        editAddressActivity.recipientPhone = editAddressActivity.phoneEdit.getText().toString().trim();
        editAddressActivity.regionDisplay = editAddressActivity.regionText.getText().toString().trim();
        editAddressActivity.detailAddress = editAddressActivity.detailEdit.getText().toString().trim();
        if (editAddressActivity.recipientName == null || editAddressActivity.recipientName.length() == 0) {
            ToastUtils.show(editAddressActivity.getString(R.string.pls_input_receiver_name));
        } else if (editAddressActivity.recipientPhone == null || editAddressActivity.recipientPhone.length() == 0) {
            ToastUtils.show(editAddressActivity.getString(R.string.pls_input_receiver_phone_num));
        } else if (!isValidPhone(editAddressActivity.recipientPhone)) {
            ToastUtils.show(editAddressActivity.getString(R.string.wrong_phone_num_format));
        } else if (editAddressActivity.districtId == null || editAddressActivity.districtId.length() == 0) {
            ToastUtils.show(editAddressActivity.getString(R.string.pls_select_locale));
        } else if (editAddressActivity.detailAddress == null || editAddressActivity.detailAddress.length() == 0) {
            ToastUtils.show(editAddressActivity.getString(R.string.pls_input_detail_address));
        } else {
            if (editAddressActivity.defaultCheck.isChecked()) {
                editAddressActivity.isDefault = "1";
            } else {
                editAddressActivity.isDefault = "0";
            }
            // The save button is disabled so repeat taps cannot send twice, and the presenter's
            // callbacks turn it back on.
            if (type == 2) {
                editAddressActivity.saveButton.setEnabled(false);
                editAddressActivity.addressEntity.setAddressId(editAddressActivity.addressId);
                editAddressActivity.addressEntity.setDistrictId(editAddressActivity.districtId);
                editAddressActivity.addressEntity.setRecipientName(editAddressActivity.recipientName);
                editAddressActivity.addressEntity.setRecipientPhoneNum(editAddressActivity.recipientPhone);
                editAddressActivity.addressEntity.setDefaultAddress(editAddressActivity.isDefault);
                editAddressActivity.addressEntity.setRecipientDetailAddress(editAddressActivity.detailAddress);
                // The full address is the region text, a comma, then the detail. For example,
                // "A,B,C" and "Street 5" become "A,B,C,Street 5". Edit mode later splits this on
                // commas.
                editAddressActivity.addressEntity.setRecipientFullAddress(editAddressActivity.regionDisplay + "," + editAddressActivity.detailAddress);
                editAddressActivity.presenter.updateAddress(editAddressActivity.addressEntity);
            } else if (type == 1) {
                editAddressActivity.saveButton.setEnabled(false);
                // A new entity replaces the field. No address id is set, so none is sent with the
                // create request.
                editAddressActivity.addressEntity = new AddressInfoEntity();
                editAddressActivity.addressEntity.setRecipientName(editAddressActivity.recipientName);
                editAddressActivity.addressEntity.setRecipientPhoneNum(editAddressActivity.recipientPhone);
                editAddressActivity.addressEntity.setRecipientDetailAddress(editAddressActivity.detailAddress);
                editAddressActivity.addressEntity.setRecipientFullAddress(editAddressActivity.regionDisplay + "," + editAddressActivity.detailAddress);
                editAddressActivity.addressEntity.setDistrictId(editAddressActivity.districtId);
                editAddressActivity.addressEntity.setDefaultAddress(editAddressActivity.isDefault);
                editAddressActivity.presenter.createAddress(editAddressActivity.addressEntity);
            }
        }
    }

    /**
     * 手机号或固定电话
     */
    private static boolean isValidPhone(String phone) {
        // Mobile numbers are 11 digits: a 13x, 14x, 15x (not 154), 17x or 18x prefix followed by 8
        // digits. Note that the "," in the character classes is matched as a literal comma.
        Matcher mobileMatcher = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$").matcher(phone);
        // A landline number is a leading 0, an area code (10, 2 followed by one of 0-5, 7, 8 or 9,
        // or any three digits), then 7 or 8 digits. For example, "01012345678" matches as 0, 10,
        // 12345678.
        Matcher landlineMatcher = Pattern.compile("^0(10|2[0-5789]|\\d{3})\\d{7,8}$").matcher(phone);
        // The number is accepted if either whole-string pattern matches.
        return mobileMatcher.matches() || landlineMatcher.matches();
    }

    /**
     * 修改异常
     */
    public final void showUpdateError() {
        // Turning the save button back on lets the user correct the input and retry.
        this.saveButton.setEnabled(true);
        ToastUtils.show(getString(R.string.update_address_error_tip));
    }

    /**
     * 修改成功
     */
    public final void onUpdateSucceeded() {
        this.saveButton.setEnabled(true);
        ToastUtils.show(getString(R.string.update_address_ok_tip));
        // Returning the entity with RESULT_OK makes AddressActivity reload its list.
        Intent intent = new Intent();
        intent.putExtra("addressInfoEntity", this.addressEntity);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 返回
     */
    @Override
    public final void onBackPressed() {
        // Back closes an open popup first. Otherwise it reports RESULT_CANCELED, toggles the soft
        // keyboard through the input method service and finishes.
        if (this.popupWindow == null || !this.popupWindow.isShowing()) {
            super.onBackPressed();
            setResult(RESULT_CANCELED);
            ((InputMethodManager) getApplicationContext().getSystemService("input_method")).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            finish();
            return;
        }
        this.popupWindow.dismiss();
    }

    /**
     * activity 创建
     */
    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The mode is read before the layout is set, because onCreate branches on it below.
        this.addressType = getIntent().getIntExtra("type", 1);
        setContentView(R.layout.activity_edit_address);
        StatusBarUtils.setStatusBar(this);
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.tb_add_address);
        // The value 0 equals View.VISIBLE, which shows the right-hand title text that serves as
        // the save button.
        titleBarView.setRightTextVisibility(0);
        this.saveButton = (TextView) titleBarView.findViewById(R.id.titlebar_right_text);
        this.saveButton.setText(R.string.save_address);
        this.saveButton.setOnClickListener(new EditAddressClickListener(this, EditAddressClickListener.TYPE_SAVE));
        titleBarView.getBackButton().setOnClickListener(new EditAddressClickListener(this, EditAddressClickListener.TYPE_BACK));
        this.nameEdit = (EditText) findViewById(R.id.tv_add_address_name);
        this.phoneEdit = (EditText) findViewById(R.id.tv_add_address_phone_num);
        this.regionText = (TextView) findViewById(R.id.tv_add_address_region);
        TextView textView = (TextView) findViewById(R.id.tv_add_address_street);
        this.detailEdit = (EditText) findViewById(R.id.et_add_detail_address);
        this.defaultCheck = (CheckBox) findViewById(R.id.cb_set_address_default);
        this.regionLayout = (RelativeLayout) findViewById(R.id.rl_address_region);
        if (this.addressType == 2) {
            titleBarView.setup(View.VISIBLE, View.GONE, View.VISIBLE, getString(R.string.edit_address_title));
            this.regionText.setText("");
            // The default row is hidden in edit mode, but the checkbox is still set from the
            // entity and read by submitAddress, so an edit keeps the address's default flag.
            findViewById(R.id.rl_set_address_default).setVisibility(View.GONE);
            this.addressEntity = (AddressInfoEntity) getIntent().getParcelableExtra("addressEntity");
            this.addressId = this.addressEntity.getAddressId();
            this.recipientName = this.addressEntity.getRecipientName();
            this.districtId = this.addressEntity.getDistrictId();
            this.recipientPhone = this.addressEntity.getRecipientPhoneNum();
            this.detailAddress = this.addressEntity.getRecipientDetailAddress();
            this.isDefault = this.addressEntity.getIsDefaultAddress();
            this.fullAddress = this.addressEntity.getRecipientFullAddress();
            this.nameEdit.setText(this.recipientName);
            this.nameEdit.setSelection(this.nameEdit.getText().length());
            this.phoneEdit.setText(this.recipientPhone);
            this.detailEdit.setText(this.detailAddress);
            if (this.isDefault.equals("1")) {
                this.defaultCheck.setChecked(true);
            }
            // When there is no stored full address, the region is resolved from the district id
            // off the UI thread. Otherwise the first three comma parts are taken directly.
            if (this.fullAddress == null || this.fullAddress.length() == 0) {
                new RegionLookupTask(this, 1).execute(new String[]{this.addressEntity.getDistrictId()});
            } else {
                String[] split = this.fullAddress.split(",");
                this.province = split[0];
                this.city = split[1];
                this.district = split[2];
                CommonUtils.appendAndShow(new StringBuilder().append(this.province).append(",").append(this.city).append(","), this.district, this.regionText);
            }
            this.deleteLayout = (RelativeLayout) findViewById(R.id.rl_edit_delete);
            this.deleteLayout.setVisibility(View.VISIBLE);
            this.deleteButton = (TextView) this.deleteLayout.findViewById(R.id.tv_edit_delete);
            this.deleteButton.setOnClickListener(new EditAddressClickListener(this, EditAddressClickListener.TYPE_DELETE));
        } else if (this.addressType == 1) {
            titleBarView.setup(View.VISIBLE, View.GONE, View.VISIBLE, getString(R.string.add_address));
            // Only add mode listens for changes to the default checkbox.
            this.defaultCheck.setOnCheckedChangeListener(new AddressCheckedListener(this, AddressCheckedListener.TYPE_EDIT_ADDRESS_SWITCH));
        }
        // The region row opens the picker in both modes.
        this.regionLayout.setOnClickListener(new EditAddressClickListener(this, EditAddressClickListener.TYPE_SELECT_AREA));
        // The presenter is created last. Submit and delete both depend on it, and they can only
        // run after onCreate returns.
        this.presenter = new EditAddressPresenter(this, this);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            // Back runs onBackPressed here, and the event is consumed.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * 添加异常
     */
    public final void showCreateError() {
        // Turning the save button back on lets the user retry after a failed create.
        this.saveButton.setEnabled(true);
        ToastUtils.show(getString(R.string.add_address_error_tip));
    }

    /**
     * 添加成功
     */
    public final void onCreateSucceeded() {
        Log.e("ttt", "createAddressOk");
        this.saveButton.setEnabled(true);
        ToastUtils.show(getString(R.string.add_address_ok_tip));
        Intent intent = new Intent();
        // The new entity goes back with RESULT_OK, and AddressActivity reloads on request code 0.
        intent.putExtra("addressInfoEntity", this.addressEntity);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 删除失败
     */
    public final void onDeleteFailed() {
        // The delete button is enabled again and the popup closed, so the user can retry.
        this.deleteButton.setEnabled(true);
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
        ToastUtils.show(getString(R.string.delete_address_error_tip));
    }

    /**
     * 删除成功
     */
    public final void onDeleteSucceeded() {
        this.deleteButton.setEnabled(true);
        ToastUtils.show(getString(R.string.delete_address_ok_tip));
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
        // No entity is attached. AddressActivity reloads on RESULT_OK for request code 1.
        setResult(RESULT_OK);
        finish();
    }
}
