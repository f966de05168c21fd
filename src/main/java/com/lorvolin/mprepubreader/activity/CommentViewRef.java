package com.lorvolin.mprepubreader.activity;

import java.lang.ref.WeakReference;

final class CommentViewRef {
    /**
     * Weak reference so this holder never keeps the web view alive.
     */
    WeakReference viewRef;

    public CommentViewRef(CommentListWebView commentListWebView) {
        if (this.viewRef == null) {
            this.viewRef = new WeakReference(commentListWebView);
        }
    }
}
