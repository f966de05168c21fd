/*
 * Text view that shows a text file, either downloaded or read from local storage. loadText picks
 * the source by a case-insensitive http prefix. Both paths do the read on the io scheduler and
 * deliver the result to the main thread. There, a TextSetConsumer puts the text in, or the shared
 * failure consumer shows the failure string.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.service.RetrofitSevice;

import http.RetrofitClient;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class TxtFileWidget extends AppCompatTextView {


    int bufferSize = 8192;
    int maxSize = 1048576;

    public TxtFileWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public final void loadText(String txtfile) {
        // Any string starting with http, https included, takes the network path. A null argument
        // throws here.
        if (txtfile.toLowerCase().startsWith("http")) {
            RetrofitSevice sevice = RetrofitClient.getInstance().getRetrofit().create(RetrofitSevice.class);
            // Only the network path shows centred loading text; the local path keeps the current
            // text until the read finishes.
            setText(R.string.loading); setGravity(Gravity.CENTER);
            // The response is turned into a string inside map, so that conversion also runs on the
            // io thread before the result reaches the main thread.
            sevice.getTextStream(txtfile).
                    map(new ResponseToStringFunction(this, 2)).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new TextSetConsumer(this, 0), failure);
        } else
            Observable.create(new LocalBookSubscriber(txtfile, txtfile)).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new TextSetConsumer(this, 1), failure);
    }

    // A text that can't be read (a failed download, or a local file that can't be decrypted, whose
    // null text RxJava refuses) says so in place of the loading text instead of crashing the app.
    private final Consumer<Throwable> failure = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            setText(R.string.request_fail);
        }
    };

}
