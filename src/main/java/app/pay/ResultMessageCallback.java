/*
 * Forwards a reply to a handler: non-empty text goes out as what 0 with the text under "result",
 * while both cancellation and failure post an empty what -1 message.
 */
package app.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import http.ResultCallback;

import app.util.ToastUtils;

final class ResultMessageCallback implements ResultCallback {

    final Handler handler;

    ResultMessageCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onCancel() {
        handler.sendEmptyMessage(-1);
    }

    @Override
    public final void onFail(String s) {
        handler.sendEmptyMessage(-1);
    }

    @Override
    public final void onSuccess(String s) {
        if (!TextUtils.isEmpty(s)) {
            Message message = new Message();
            message.what = 0;
            Bundle data = new Bundle();
            data.putSerializable("result", s);
            message.setData(data);
            handler.sendMessage(message);
        } else {
            // An empty or null reply only shows the no_servier_data toast, and the handler
            // receives no message.
            ToastUtils.show(R.string.no_servier_data, Toast.LENGTH_SHORT);
        }
    }
}
