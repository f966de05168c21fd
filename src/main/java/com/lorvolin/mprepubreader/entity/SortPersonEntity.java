/*
 * Wraps a UserInfoEntity with a sort weight, a first-letter sort key, a selection flag and a
 * country key, and makes it Parcelable. writeToParcel and the Parcel constructor move seven values
 * in one fixed order, and CREATOR calls that constructor. The two lists must stay in step, or
 * values land in the wrong fields.
 */
package com.lorvolin.mprepubreader.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SortPersonEntity extends UserInfoEntity implements Parcelable {// 返回的 排序的 人
    private static final long serialVersionUID = 1L;

    /**
     * Parcel data goes into this nested object, not into the fields inherited from UserInfoEntity.
     */
    public UserInfoEntity person = new UserInfoEntity();  //用户的信息

    public int  innerWeight;    // 权重 3,2,1  3:自定义的新朋友  2:好友  1: 平台的通讯录

    public String sortLetters; //排序时候的 关键字   首字母

    public boolean isSelect; /*是否选中*/
    public String countryKey;

    /**
     * Reads in exactly the order writeToParcel writes. isSelect is not carried, so it comes back
     * false.
     */
    public SortPersonEntity(Parcel source) {
        person.userInfoLogo = source.readString();
        person.contactRefreshTime = source.readString();
        person.userInfoSign = source.readString();
        person.userInfoNickname = source.readString();
        innerWeight = source.readInt();
        countryKey = source.readString();
        sortLetters = source.readString();
    }

    public SortPersonEntity() {

    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        dest.writeString(person.userInfoLogo);
        dest.writeString(person.contactRefreshTime);
        dest.writeString(person.userInfoSign);
        dest.writeString(person.userInfoNickname);
        dest.writeInt(innerWeight);
        dest.writeString(countryKey);
        dest.writeString(sortLetters);
    }

    @Override
    public int describeContents() {
        // Zero marks that no file descriptors are among the written values.
        return 0;
    }

    public static final Parcelable.Creator<SortPersonEntity> CREATOR = new Parcelable.Creator<SortPersonEntity>() {
        @Override
        public SortPersonEntity createFromParcel(Parcel source) {
            return new SortPersonEntity(source);
        }

        @Override
        public SortPersonEntity[] newArray(int size) {
            return new SortPersonEntity[size];
        }
    };
}
