/*
 * Carries the phone number, country key, password and check code of a registration request. It is
 * Serializable with a fixed serialVersionUID.
 */
package com.lorvolin.mprepubreader.entity;

import java.io.Serializable;

public class RegisterRequestEntity implements Serializable {// 去登录之后的 注册返回 用的 表

    private static final long serialVersionUID = -4692736872190415806L;
    public String phoneNumber;
    public String countryKey;
    public String passWord;
    public String checkCode;
}
