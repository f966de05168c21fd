package app.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import http.ResultCallback;

/**
 * Hands an account request's reply to the screen's handler the way LoginCallback does: what -2
 * cancel, -1 fail, 0 success, with the text under "result"; arg1 tells which request replied.
 */
final class PositionClickListener implements ResultCallback {
    final Handler handler;
    final int position;

    PositionClickListener(Handler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    private void send(int what, String result) {
        Message msg = handler.obtainMessage(what, position, 0);
        Bundle data = new Bundle();
        data.putString("result", result);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel() {
        send(-2, "cancel");
    }

    @Override
    public void onFail(String reason) {
        send(-1, reason);
    }

    @Override
    public void onSuccess(String result) {
        send(0, result);
    }
}
