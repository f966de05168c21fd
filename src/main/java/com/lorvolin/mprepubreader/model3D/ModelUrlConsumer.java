/*
 * Resolves each emitted string through ArchiveUtil.resolvePath with the flag false and stores the
 * result in the activity's tempPath, which ModelSubscriber reads before starting the load tasks.
 */
package com.lorvolin.mprepubreader.model3D;

import io.reactivex.functions.Consumer;

import archive.ArchiveUtil;

final class ModelUrlConsumer implements Consumer {
    final ModelActivity activity;

    ModelUrlConsumer(ModelActivity modelActivity) {
        this.activity = modelActivity;
    }

    @Override
    public final void accept(Object value) {
        String path = ArchiveUtil.resolvePath((String) value, false);
        this.activity.tempPath = path;
    }
}
