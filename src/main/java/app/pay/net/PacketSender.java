/*
 * Sends one packet as an HTTP POST with its headers and body, reads the whole reply into memory
 * and wraps it with the reply's header map. Any failure yields null.
 */
package app.pay.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts a cashier packet and returns the reply, or null when nothing could be sent or read.
 */
public final class PacketSender {
    public static HttpPacket send(Context context, HttpPacket request) {
        // A packet without a body is refused before any connection is opened.
        if (request.body == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(30000);
            if (request.headers != null) {
                for (Object entry : request.headers.entrySet()) {
                    Map.Entry header = (Map.Entry) entry;
                    // Keys and values go through String.valueOf, so a null value is sent as the
                    // text null.
                    connection.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.body);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
            // getHeaderFields maps each name to a list of values, which is why a reply's headers
            // differ from a request's.
            return new HttpPacket(request.url, connection.getHeaderFields(), reply.toByteArray());
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
