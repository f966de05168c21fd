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
    final Object target;

    public RegionLookupTask(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        switch (this.mode) {
            case 0:
                return lookupRegion((String[]) objArr);
            case 1:
                return lookupRegion((String[]) objArr);
            default:
                return lookupRegion((String[]) objArr);
        }
    }

    @Override
    protected final void onPostExecute(Object obj) {
        switch (this.mode) {
            case 0:
                applyResult((String) obj);
                return;
            case 1:
                applyResult((String) obj);
                return;
            default:
                applyResult((String) obj);
                return;
        }
    }

    /**
     * Row-binding form; mode 0 casts target to AddressViewHolder.
     */
    public RegionLookupTask(AddressViewHolder addressViewHolder) {
        this(addressViewHolder, 0);
        this.mode = 0;
    }

    public RegionLookupTask(AddressItemHolder bookmarkAdapter) {
        this(bookmarkAdapter, 2);
        this.mode = 2;
    }

    protected final String lookupRegion(String... strArr) {
        switch (this.mode) {
            case 0:
                // Throws if queryRegion returns null for an unknown id.
                return AreaManager.getInstance(((AddressViewHolder) this.target).context).queryRegion(strArr[0]).getRegionName();
            case 1:
                return AreaManager.getInstance(((EditAddressActivity) this.target).getApplicationContext()).queryRegion(strArr[0]).getRegionName();
            default:
                return AreaManager.getInstance(((AddressItemHolder) this.target).context).queryRegion(strArr[0]).getRegionName();
        }
    }

    protected final void applyResult(String str) {
        switch (this.mode) {
            case 0:
                AddressViewHolder addressViewHolder = (AddressViewHolder) this.target;
                super.onPostExecute(str);
                // Builds the region name, a comma, then the detail address, and writes it back to
                // the entity so later edits can reuse it without another lookup.
                addressViewHolder.fullAddress = new StringBuilder(str).append(",").append(addressViewHolder.entity.getRecipientDetailAddress()).toString();
                addressViewHolder.receiverAddress.setText(addressViewHolder.fullAddress);
                addressViewHolder.entity.setRecipientFullAddress(addressViewHolder.fullAddress);
                return;
            case 1:
                EditAddressActivity editAddressActivity = (EditAddressActivity) this.target;
                editAddressActivity.fullAddress = str;
                // Expects a comma-separated region name with at least three parts, the same rule
                // as onCreate.
                String[] split = editAddressActivity.fullAddress.split(",");
                editAddressActivity.province = split[0];
                editAddressActivity.city = split[1];
                editAddressActivity.district = split[2];
                editAddressActivity.regionText.setTextColor(Color.parseColor("#333434"));
                CommonUtils.appendAndShow(new StringBuilder().append(editAddressActivity.province).append(",").append(editAddressActivity.city).append(","), editAddressActivity.district, editAddressActivity.regionText);
                super.onPostExecute(str);
                return;
            default:
                AddressItemHolder bookmarkAdapter = (AddressItemHolder) this.target;
                super.onPostExecute(str);
                bookmarkAdapter.label = new StringBuilder(str).append(",").append(bookmarkAdapter.addressInfo.getRecipientDetailAddress()).toString();
                bookmarkAdapter.receiverAddress.setText(bookmarkAdapter.label);
                bookmarkAdapter.addressInfo.setRecipientFullAddress(bookmarkAdapter.label);
                return;
        }
    }
}
