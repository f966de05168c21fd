/*
 * Retrofit GET endpoints that take a full URL per call and return the raw response body: as an
 * Observable for the first two, and as a plain Call for the image stream.
 */
package com.lorvolin.mprepubreader.service;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Retrofit的service层，Retrofit使用的地方，一定要注意看service的传值方法是Call还是Observe
 * observe是rxjava写法，call是普通网络请求写法。
 */
public interface RetrofitSevice {

    @GET
    Observable<ResponseBody> getModelData(@Url String url);

    /**
     * 通过url获取字符串流
     * @param url 地址
     * @return 字符串流
     */
    @GET
    Observable<ResponseBody> getTextStream(@Url String url);

    @GET
    Call<ResponseBody> getTiffImageStream(@Url String url);
}
