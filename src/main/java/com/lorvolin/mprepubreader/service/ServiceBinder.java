/*
 * Binder returned by AudioPlayerService.onBind; it adds no methods.
 */
package com.lorvolin.mprepubreader.service;

import android.os.Binder;

public final class ServiceBinder extends Binder {
    public ServiceBinder() {
    }
}
