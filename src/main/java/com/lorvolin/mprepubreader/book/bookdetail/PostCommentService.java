/*
 * Declares the Retrofit calls for book comments, each taking a full URL through @Url. The two POST
 * calls send their map as a form-encoded body, while the GET sends it as query parameters. Each
 * returns the raw ResponseBody for the caller to parse.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface PostCommentService {

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> post(@Url String url, @FieldMap Map<String, String> params);

    @DELETE
    Observable<ResponseBody> delete(@Url String url);

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> postReport(@Url String url, @FieldMap Map<String, String> params);

    @GET
    Observable<ResponseBody> getBookCommentList(@Url String url, @QueryMap Map<String, String> params);
}
