/*
 * Splits an ISLI code string into service, prefix and suffix parts through the static
 * parseIsliCode, then exposes the parts through getters and setters. parseIsliCode never fills
 * isliCode itself, so that field is set only through setIsliCode.
 */
package com.lorvolin.mprepubreader.entity;

import android.text.TextUtils;

/**
 * isli编码对象
 */

public class IsliEntity {

    private String prefixCode;//前缀编码
    private String serviceCode;//业务代码
    private String isliCode;//isli编码
    private String suffixCode;//后缀编码

    public IsliEntity() {
    }


    /**
     * Empty or null input returns an entity with every field null. Otherwise the first six
     * characters become the service code, and its last character picks the split. With 0, a
     * 20-character code gets characters 6 to 15 as prefix and the last 4 as suffix. With 1, the
     * same code gets characters 6 to 17 as prefix and the last 2 as suffix. Any other ending puts
     * the whole input into both prefix and suffix.
     */
    public static IsliEntity parseIsliCode(String isliCode) {

        IsliEntity isliEntity = new IsliEntity();
        if (TextUtils.isEmpty(isliCode)) return isliEntity;

        try {
            String serviceCode = isliCode.substring(0, 6);
            isliEntity.serviceCode = serviceCode;
            if (serviceCode.endsWith("0")) {
                String prefixCode = isliCode.substring(6, 16);
                isliEntity.prefixCode = prefixCode;
                String suffixCode = isliCode.substring(16);
                isliEntity.suffixCode = suffixCode;
            } else if (serviceCode.endsWith("1")) {
                String prefixCode = isliCode.substring(6, 18);
                isliEntity.prefixCode = prefixCode;
                String suffixCode = isliCode.substring(18);
                isliEntity.suffixCode = suffixCode;
            } else {
                isliEntity.prefixCode = isliCode;
                isliEntity.suffixCode = isliCode;
            }

        } catch (Exception e) {
            // A code too short for its split throws inside the try and is only printed. Such a
            // code comes back with serviceCode set but prefix and suffix null, or with nothing set
            // at all if it is under six characters.
            e.printStackTrace();
        }

        return isliEntity;

    }


    /**
     * This getter returns null after parseIsliCode alone, because parsing stores only the three
     * parts.
     */
    public String getIsliCode() {
        return isliCode;
    }

    public String getPrefixCode() {
        return prefixCode;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getSuffixCode() {
        return suffixCode;
    }

    public void setIsliCode(String isliCode) {
        this.isliCode = isliCode;
    }

    public void setPrefixCode(String prefixCode) {
        this.prefixCode = prefixCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setSuffixCode(String suffixCode) {
        this.suffixCode = suffixCode;
    }


}
