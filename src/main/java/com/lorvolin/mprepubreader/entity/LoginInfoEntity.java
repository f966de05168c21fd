/*
 * Login-state record holding user id, name, avatar URL, login type, a third-party field and a
 * password, with isLogin starting false.
 */
package com.lorvolin.mprepubreader.entity;

/**
 * 登陆信息的实体类
 */

public class LoginInfoEntity {

    /**
     * The seven login kinds are the strings "0" to "6", so they must be compared with equals, not
     * ==.
     */
    public static final String FANMEI_LOGIN = "0"; // 繁体登陆
    public static final String THIRD_LOGIN = "1"; // 第三方登陆
    public static final String NANFANG_LOGIN = "2"; //南方报业
    public static final String NO_LOGIN = "3"; //游客登陆
    public static final String PHONE_LOGIN = "4"; //手机账号登陆
    public static final String THIRD_LOGIN_NOBIND = "5"; //第三方账号没有绑定
    public static final String MPR_WORLD = "6"; //MPR世界登陆


    public String userId;
    public String userName;
    public String logoUrl;
    public String loginType;
    public String thirdLogin;
    public String password;
    public boolean isLogin = false;

}
