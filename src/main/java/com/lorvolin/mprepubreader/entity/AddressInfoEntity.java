/*
 * Shipping address record that can pass between Android components as a Parcelable. writeToParcel
 * and the protected Parcel constructor must handle the seven string fields in the same order,
 * because a Parcel holds values by position, not by name. CREATOR is the static hook the platform
 * uses to rebuild single instances and arrays.
 */
package com.lorvolin.mprepubreader.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressInfoEntity implements Parcelable {

    private String addressId; //收货地址ID
    private String recipientName; //收件人
    private String recipientPhoneNum; //电话号码
    private String recipientFullAddress; //收件人全地址
    private String recipientDetailAddress; //收货人详细的收货地址
    private String isDefaultAddress; //1-默认地址 0 非默认地址
    private String districtId;

    public AddressInfoEntity() {
    }

    public String getAddressId() {
        return addressId;
    }


    public String getDistrictId() {
        return districtId;
    }


    public String getIsDefaultAddress() {
        return isDefaultAddress;
    }


    public String getRecipientDetailAddress() {
        return recipientDetailAddress;
    }


    public String getRecipientFullAddress() {
        return recipientFullAddress;
    }


    public String getRecipientName() {
        return recipientName;
    }


    public String getRecipientPhoneNum() {
        return recipientPhoneNum;
    }


    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    /**
     * Writes isDefaultAddress, although the setter name drops the Is prefix that the getter uses.
     */
    public void setDefaultAddress(String defaultAddress) {
        isDefaultAddress = defaultAddress;
    }


    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }


    public void setRecipientDetailAddress(String recipientDetailAddress) {
        this.recipientDetailAddress = recipientDetailAddress;
    }


    public void setRecipientFullAddress(String recipientFullAddress) {
        this.recipientFullAddress = recipientFullAddress;
    }


    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }


    public void setRecipientPhoneNum(String recipientPhoneNum) {
        this.recipientPhoneNum = recipientPhoneNum;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is recipientName, recipientPhoneNum, recipientDetailAddress,
        // isDefaultAddress, districtId, addressId, recipientFullAddress. Adding or moving a field
        // here needs the same change in the Parcel constructor, or every later read picks up the
        // wrong value.
        dest.writeString(this.recipientName);
        dest.writeString(this.recipientPhoneNum);
        dest.writeString(this.recipientDetailAddress);
        dest.writeString(this.isDefaultAddress);
        dest.writeString(this.districtId);
        dest.writeString(this.addressId);
        dest.writeString(this.recipientFullAddress);
    }

    /**
     * Reads back in the write order above. writeString and readString carry null, so unset fields
     * come back as null.
     */
    protected AddressInfoEntity(Parcel in) {
        this.recipientName = in.readString();
        this.recipientPhoneNum = in.readString();
        this.recipientDetailAddress = in.readString();
        this.isDefaultAddress = in.readString();
        this.districtId = in.readString();
        this.addressId = in.readString();
        this.recipientFullAddress = in.readString();
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of size
     * null slots.
     */
    public static final Parcelable.Creator<AddressInfoEntity> CREATOR = new Parcelable.Creator<AddressInfoEntity>() {
        @Override
        public AddressInfoEntity createFromParcel(Parcel source) {
            return new AddressInfoEntity(source);
        }

        @Override
        public AddressInfoEntity[] newArray(int size) {
            return new AddressInfoEntity[size];
        }
    };
}
