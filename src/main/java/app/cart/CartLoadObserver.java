/*
 * Parses a JSON response body and acts on its `return_code`. Code "0" with status "OK" tells the
 * cart fragment that the delete succeeded. Code "4000" clears the stored login, shows a toast and
 * opens LoginActivity from the application context. Any stream error takes the same re-login path
 * as "4000". Other codes and parse failures change nothing on screen.
 */
package app.cart;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.login.LoginActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import app.account.AccountApi;

import app.util.ToastUtils;

final class CartLoadObserver implements Observer<ResponseBody> {
    final CartPresenter2 presenter;

    CartLoadObserver(CartPresenter2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSubscribe(Disposable d) {
    }

    @Override
    public final void onNext(ResponseBody response) {
        try {
            // Reading the body or parsing it can throw. The catch below only prints the exception,
            // so the user sees no change.
            JSONObject json = new JSONObject(response.string());
            String returnCode = json.optString("return_code");
            // optString yields "" for a missing key, so an absent code is ignored instead of
            // throwing.
            if (!TextUtils.isEmpty(returnCode)) {
                if (returnCode.equals("0") && json.optString("status").equals("OK")) {
                    ((CartFragment) presenter.view).onDeleteSuccess();
                } else if (returnCode.equals("4000")) {
                    // Clears the stored login so the login screen starts without the old session.
                    AccountApi.clearLogin();
                    ToastUtils.show(R.string.argin_login, Toast.LENGTH_SHORT);
                    Intent intent = new Intent(MPREpubReader.getInstance(), LoginActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MPREpubReader.getInstance().startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(Throwable th) {
        // Any error, including a network failure, forces the user through login as code "4000"
        // does.
        AccountApi.clearLogin();
        ToastUtils.show(R.string.argin_login, Toast.LENGTH_SHORT);
        Intent intent = new Intent(MPREpubReader.getInstance(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MPREpubReader.getInstance().startActivity(intent);
    }

    @Override
    public final void onComplete() {
    }
}
