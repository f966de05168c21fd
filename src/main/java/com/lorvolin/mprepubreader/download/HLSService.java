/*
 * Retrofit endpoint that fetches an HLS playlist from a full URL with a fixed Content-Type header.
 */
package com.lorvolin.mprepubreader.download;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Url;

public interface HLSService {

    @GET
    @Headers("Content-Type: application/vnd.apple.mpegurl")
    Call<ResponseBody> getHLSStream(@Url String url);

}
