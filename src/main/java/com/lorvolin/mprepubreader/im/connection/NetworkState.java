package com.lorvolin.mprepubreader.im.connection;

/** Whether the device has a usable network for the chat connection. */
public enum NetworkState {
    available,
    unavailable
}
