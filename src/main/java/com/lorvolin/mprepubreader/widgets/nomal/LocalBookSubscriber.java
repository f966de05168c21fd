/*
 * An Observable source that decrypts the file at path and emits the resulting string once. uPath
 * is passed as the second argument to FileUtils.decryptFileToString. The source never calls
 * onComplete.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import app.audio.FileUtils;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

final class LocalBookSubscriber implements ObservableOnSubscribe<String> {

    final String path;
    final String uPath;

    LocalBookSubscriber(String path, String uPath) {
        this.path = path;
        this.uPath = uPath;
    }

    @Override
    public void subscribe(ObservableEmitter<String> e) {
        e.onNext(FileUtils.decryptFileToString(path, uPath));
    }
}
