/*
 * Retrofit interface that POSTs a request body to a per-call URL, sends the given value as the
 * Cookie header, and emits the parsed IsliTargetEntity.
 */
package com.lorvolin.mprepubreader.service;

import com.lorvolin.mprepubreader.entity.IsliTargetEntity;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ShowIsliService {
    @POST()
    Observable<IsliTargetEntity> getIsliTarget(@Url String url, @Header("Cookie") String cookie, @Body RequestBody requestBody);
}
