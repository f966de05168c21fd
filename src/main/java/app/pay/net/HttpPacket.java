package app.pay.net;

import java.util.Map;

/**
 * One cashier packet on the wire: the address, the headers (a reply's values are lists) and the
 * body bytes.
 */
public final class HttpPacket {
    public final String url;
    public final Map headers;
    public final byte[] body;

    public HttpPacket(String url, Map headers, byte[] body) {
        this.url = url;
        this.headers = headers;
        this.body = body;
    }
}
