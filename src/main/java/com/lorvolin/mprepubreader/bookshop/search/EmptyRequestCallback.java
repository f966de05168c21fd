/*
 * Implements ResultCallback with empty bodies, so cancel, failure and success results of a request
 * are all ignored.
 */
package com.lorvolin.mprepubreader.bookshop.search;

import http.ResultCallback;

/**
 * 空的请求回调
 */
final class EmptyRequestCallback implements ResultCallback
{

    EmptyRequestCallback()
    {
        super();
    }

    @Override
    public void onCancel()
    {

    }

    @Override
    public void onFail(String result)
    {

    }

    @Override
    public void onSuccess(String result)
    {

    }


}
