/*
 * Reports the outcome of a license or private-key request to a Handler as a Message, like
 * MessageResultCallback, but also attaches the ReadHistoryEntity given at construction as a
 * Serializable under "mReadHistoryEntity" whenever it is non-null. The codes are what 0 for
 * success, -1 for failure and -2 for cancellation. Mode 0 and every other mode run identical code,
 * so the mode value does not change the messages.
 */
package app.note.parser;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;

import http.HttpClient2;
import http.ResultCallback;

import org.json.JSONObject;

final class ReadHistoryResultCallback implements ResultCallback
{
    public final int mode;

    /**
     * May be null; each branch checks before putting it, so a null entity just leaves the key out
     * of the Bundle.
     */
    final ReadHistoryEntity history;

    /**
     * Held by a strong reference and used without a null check, so it must be non-null.
     */
    final Handler handler;

    final JSONObject request;

    public ReadHistoryResultCallback(JSONObject request, ReadHistoryEntity history, Handler handler, int mode)
    {
        this.mode = mode;
        this.request = request;
        this.history = history;
        this.handler = handler;
    }

    /**
     * Sends what -2 with "cancel" and the entity if present, so the Handler can tell which history
     * record the dropped request belonged to.
     */
    public final void onCancel()
    {
        switch (mode) {
        default: {
            Message message = new Message();
            message.what = -2;
            Bundle bundle = new Bundle();
            bundle.putString("result", "cancel");
            if(history !=null){
                bundle.putSerializable("mReadHistoryEntity", history);
            }
            message.setData(bundle);
            handler.sendMessage(message);

            return;
        }
        case 0: {
            Message message = new Message();
            message.what = -2;
            Bundle bundle = new Bundle();
            bundle.putString("result", "cancel");
            if(history !=null){
                bundle.putSerializable("mReadHistoryEntity", history);
            }
            message.setData(bundle);
            handler.sendMessage(message);
            return;
        }
        }
    }

    /**
     * Passes the failure text under "result" with what -1, plus the entity when it is non-null.
     */
    public final void onFail(String detail)
    {
        switch (mode) {
        default: {
            Message message = new Message();
            message.what = -1;
            Bundle bundle = new Bundle();
            bundle.putString("result", detail);
            if(history !=null){
                bundle.putSerializable("mReadHistoryEntity", history);
            }
            message.setData(bundle);
            handler.sendMessage(message);

            return;
        }
        case 0: {
            Message message = new Message();
            message.what = -1;
            Bundle bundle = new Bundle();
            bundle.putString("result", detail);
            if(history !=null){
                bundle.putSerializable("mReadHistoryEntity", history);
            }
            message.setData(bundle);
            handler.sendMessage(message);
            return;
        }
        }
    }

    /**
     * A body that passes HttpClient2.isSuccess yields what 0, with request, result and entity in
     * the Bundle.
     */
    public final void onSuccess(String result)
    {
        switch (mode) {
        default:
            if (HttpClient2.isSuccess(result))
            {
                Message message = new Message();
                message.what = 0;

                Bundle bundle = new Bundle();
                bundle.putString("request", request.toString());
                bundle.putString("result", result);
                if(history !=null){
                    bundle.putSerializable("mReadHistoryEntity", history);
                }

                message.setData(bundle);
                handler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = -1;
                handler.sendMessage(message);
            }

            return;

        case 0:
            if (HttpClient2.isSuccess(result))
            {
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                bundle.putString("request", request.toString());
                bundle.putString("result", result);

                if(history !=null){
                    bundle.putSerializable("mReadHistoryEntity", history);
                }
                message.setData(bundle);
                handler.sendMessage(message);

            } else {
                Message message = new Message();
                message.what = -1;
                handler.sendMessage(message);
            }

            return;
        }
    }
}
