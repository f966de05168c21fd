/*
 * Receives the profile request reply: a success string is logged and handed to
 * MineDataLoader.parseUserInfo, a failure is only logged, and a cancellation does nothing.
 */
package mine;

import android.util.Log;

import http.ResultCallback;

 final class LoginCallback implements ResultCallback {
     LoginCallback(MineDataLoader presenter) {
         this.presenter = presenter;
     }

     final MineDataLoader presenter;

     @Override
     public final void onSuccess(String result) {
         Log.e("ttt", "onSuccess:" + result);
         MineDataLoader.parseUserInfo(this.presenter,result);
     }

     @Override
     public final void onCancel() {
     }

     @Override
     public final void onFail(String message) {
         Log.e("ttt", "onFail:" + message);
     }
}
