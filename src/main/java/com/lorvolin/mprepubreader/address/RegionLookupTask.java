/*
 * Resolves a district id into a comma-separated region name through AreaManager on a background
 * thread, then writes the result into the holder or activity that started it. The mode set by the
 * constructor decides the cast in both lookupRegion and applyResult, so the target must match the
 * mode. Callers pass a one-element String array, and only its first element is used.
 */
package com.lorvolin.mprepubreader.address;

import android.graphics.Color;
import android.os.AsyncTask;

import com.lorvolin.epubreader.entity.CommonUtils;

import app.localserver.AreaManager;

/**
 * Looks up a district id's region name off the UI thread. mode picks the target type: 0
 * AddressViewHolder, 1 EditAddressActivity, anything else AddressItemHolder.
 */
final class RegionLookupTask extends AsyncTask {
    // 0: 地址列表项, 1: 编辑页面, 2: 选择列表项
    public int mode;
    /**
     * Either an AddressViewHolder, an EditAddressActivity or an AddressItemHolder. It is cast
     * according to mode.
     */
    final Object target;

    /**
     * Used directly by EditAddressActivity with mode 1. The other two constructors fix the mode
     * for list rows.
     */
    public RegionLookupTask(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        switch (this.mode) {
            case 0:
                return lookupRegion((String[]) params);
            case 1:
                return lookupRegion((String[]) params);
            default:
                return lookupRegion((String[]) params);
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        switch (this.mode) {
            case 0:
                applyResult((String) result);
                return;
            case 1:
                applyResult((String) result);
                return;
            default:
                applyResult((String) result);
                return;
        }
    }

    public RegionLookupTask(AddressViewHolder addressViewHolder) {
        this(addressViewHolder, 0);
        this.mode = 0;
    }

    public RegionLookupTask(AddressItemHolder itemHolder) {
        this(itemHolder, 2);
        this.mode = 2;
    }

    /**
     * Gets the AreaManager instance for the target's context, queries the first id and returns the
     * region name.
     */
    protected final String lookupRegion(String... regionIds) {
        switch (this.mode) {
            case 0:
                return AreaManager.getInstance(((AddressViewHolder) this.target).context).queryRegion(regionIds[0]).getRegionName();
            case 1:
                return AreaManager.getInstance(((EditAddressActivity) this.target).getApplicationContext()).queryRegion(regionIds[0]).getRegionName();
            default:
                return AreaManager.getInstance(((AddressItemHolder) this.target).context).queryRegion(regionIds[0]).getRegionName();
        }
    }

    /**
     * Runs on the UI thread after the lookup. Modes 0 and 2 combine the region name with the
     * entity's detail address, show the result and store it as the entity's full address. Mode 1
     * splits the name into province, city and district on the edit screen.
     */
    protected final void applyResult(String regionName) {
        switch (this.mode) {
            case 0:
                AddressViewHolder addressViewHolder = (AddressViewHolder) this.target;
                super.onPostExecute(regionName);
                // For example, region "A,B,C" with detail "Street 5" gives "A,B,C,Street 5".
                addressViewHolder.fullAddress = new StringBuilder(regionName).append(",").append(addressViewHolder.entity.getRecipientDetailAddress()).toString();
                addressViewHolder.receiverAddress.setText(addressViewHolder.fullAddress);
                addressViewHolder.entity.setRecipientFullAddress(addressViewHolder.fullAddress);
                return;
            case 1:
                EditAddressActivity editAddressActivity = (EditAddressActivity) this.target;
                editAddressActivity.fullAddress = regionName;
                // The region name must have at least three comma-separated parts. Fewer than three
                // makes split[2] throw.
                String[] split = editAddressActivity.fullAddress.split(",");
                editAddressActivity.province = split[0];
                editAddressActivity.city = split[1];
                editAddressActivity.district = split[2];
                // Sets a fixed text colour on the region text before the resolved name is shown.
                editAddressActivity.regionText.setTextColor(Color.parseColor("#333434"));
                CommonUtils.appendAndShow(new StringBuilder().append(editAddressActivity.province).append(",").append(editAddressActivity.city).append(","), editAddressActivity.district, editAddressActivity.regionText);
                super.onPostExecute(regionName);
                return;
            default:
                AddressItemHolder itemHolder = (AddressItemHolder) this.target;
                super.onPostExecute(regionName);
                // Same composition as mode 0. The label is stored on the entity so the picking
                // screen can return it with a full address.
                itemHolder.label = new StringBuilder(regionName).append(",").append(itemHolder.addressInfo.getRecipientDetailAddress()).toString();
                itemHolder.receiverAddress.setText(itemHolder.label);
                itemHolder.addressInfo.setRecipientFullAddress(itemHolder.label);
                return;
        }
    }
}
