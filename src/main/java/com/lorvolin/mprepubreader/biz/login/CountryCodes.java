/*
 * Exposes one shared map from dialling codes to country name resources.
 */
package com.lorvolin.mprepubreader.biz.login;

import java.util.Map;

/**
 * 支持的国家列表
 */
public abstract class CountryCodes {


    public static Map countries = new CountryDataProvider$1();
}
