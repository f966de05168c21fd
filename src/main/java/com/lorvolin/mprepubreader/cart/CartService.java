/*
 * Retrofit endpoints that delete e-book or paper-book cart entries. Each one posts the given body
 * and emits the raw response through an RxJava Observable.
 */
package com.lorvolin.mprepubreader.cart;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CartService {
	// 电子书删除
	@POST("api/personalserver/account/cart/del/list")
	Observable<ResponseBody> deleteEBook(@Body RequestBody body);

	// 纸书删除
	@POST("api/paperbookserver/cartlist/del")
	Observable<ResponseBody> deletePaperBook(@Body RequestBody body);
}
