/*
 * Adds a Cookie header to each OkHttp request passing through this interceptor, carrying the
 * stored session value as "ifm_sid=<value>". When no value is stored, it adds a Cookie header with
 * an empty value instead.
 */
package http;

import android.text.TextUtils;

import app.settings.AppPrefs;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

final class CookieInterceptor implements Interceptor {

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();

        String cookie = AppPrefs.getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            requestBuilder.addHeader("Cookie", "ifm_sid=" + cookie);
        } else {
            requestBuilder.addHeader("Cookie", "");
        }

        return chain.proceed(requestBuilder.build());
    }

}
