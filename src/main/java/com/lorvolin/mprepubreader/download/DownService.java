/*
 * Retrofit endpoint for resumable downloads: a GET to a full URL with a RANGE header such as
 * "bytes=400-".
 */
package com.lorvolin.mprepubreader.download;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownService {


    @Streaming //大文件需要加入这个判断，防止下载过程中写入到内存中
    @GET
    Flowable<ResponseBody> download(@Header("RANGE") String start, @Url String Url);


}
