/*
 * Discards each message OkHttp's logging interceptor hands it, so nothing is printed.
 */
package http;

import okhttp3.logging.HttpLoggingInterceptor;

final class SilentHttpLogger implements HttpLoggingInterceptor.Logger {

    @Override
    public final void log(String message) {

    }

}
