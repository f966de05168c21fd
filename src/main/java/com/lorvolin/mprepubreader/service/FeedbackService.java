/*
 * Retrofit interface that POSTs a multipart body to a URL given per call and emits the parsed
 * FeedbackCommitEntity as an Observable.
 */
package com.lorvolin.mprepubreader.service;

import com.lorvolin.mprepubreader.entity.FeedbackCommitEntity;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface FeedbackService {
    @POST()
    Observable<FeedbackCommitEntity> uploadFeedbackContent(@Url String url, @Body MultipartBody body);
}
