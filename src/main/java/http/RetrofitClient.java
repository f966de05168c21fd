/*
 * Holds one process-wide Retrofit instance, built on the first getRetrofit call and returned
 * unchanged afterwards. The base URL comes from AppEnvironment.serverUrl, with RxJava2 call
 * adapters and Gson conversion. It runs over an OkHttpClient with a 5 s connect and 30 s read
 * timeout. That client has the cookie interceptor, a body-level logging interceptor whose output
 * is discarded, a custom TLS setup, and any interceptors held in the ApiResult config.
 */
package http;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import app.settings.AppEnvironment;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitClient {

    /**
     * Created eagerly when the class loads; getInstance only returns it.
     */
    private static final RetrofitClient INSTANCE = new RetrofitClient();

    private ApiResult config;
    private Retrofit retrofit;

    public static RetrofitClient getInstance() {
        return INSTANCE;
    }

    /**
     * Only the first call builds anything. A later change to AppEnvironment.serverUrl or to config
     * has no effect on the cached instance.
     */
    public final Retrofit getRetrofit() {
        if (this.retrofit == null) {
            if (this.config == null) {
                this.config = new ApiResult();
                // Retrofit rejects a base URL whose path does not end in "/", so serverUrl must
                // end with one or build() throws.
                this.config.text = AppEnvironment.serverUrl;
            }

            HttpLoggingInterceptor logging =
                    new HttpLoggingInterceptor(new SilentHttpLogger());
            // At BODY level, the interceptor formats headers and bodies, but SilentHttpLogger
            // drops every line.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.connectTimeout(5000, TimeUnit.MILLISECONDS);
            httpClient.readTimeout(30000, TimeUnit.MILLISECONDS);
            // Application interceptors run in the order added, so the cookie is already on the
            // request when the logger sees it. The config.keys interceptors run after both.
            httpClient.addInterceptor(new CookieInterceptor());
            httpClient.addInterceptor(logging);

            SSLSocketFactory trust = null;

            try {
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(null, new TrustManager[]{new LenientTrustManager(2)},
                        new SecureRandom());
                trust = ctx.getSocketFactory();
            } catch (NoSuchAlgorithmException nSAE) {
                nSAE.printStackTrace();
            } catch (KeyManagementException kME) {
                kME.printStackTrace();
            }

            httpClient.sslSocketFactory(trust, new LenientTrustManager(1));
            httpClient.hostnameVerifier(new AllowAllHostnameVerifier(this, 1));

            // Each element of config.values is cast to Interceptor and added at network level.
            // config.keys elements are added at application level. A non-Interceptor element
            // throws ClassCastException here.
            for (int i = 0; i < this.config.values.size(); i++) {
                httpClient.addNetworkInterceptor((Interceptor) this.config.values.get(i));
            }

            for (int i = 0; i < this.config.keys.size(); i++) {
                httpClient.addInterceptor((Interceptor) this.config.keys.get(i));
            }

            OkHttpClient client = httpClient.build();

            Retrofit.Builder builder = new Retrofit.Builder();

            builder.baseUrl(this.config.text);
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            builder.addConverterFactory(GsonConverterFactory.create());
            builder.client(client);

            this.retrofit = builder.build();
        }

        return this.retrofit;
    }

}
