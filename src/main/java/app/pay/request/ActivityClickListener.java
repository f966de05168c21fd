package app.pay.request;

import java.util.HashMap;

import app.pay.packet.EpubUtils;
import app.pay.packet.PacketUtil;

/**
 * One cashier request; type 0 pays, 1 fetches the SDK config, 2 uploads a statistics record.
 */
public final class ActivityClickListener extends PacketUtil {
    public final int type;
    /** The body cipher's IV, kept so the request headers and the reply use the same one. */
    private String iv;

    public ActivityClickListener(int type) {
        this.type = type;
    }

    @Override
    public HashMap buildSignParams(boolean isGzip, String external) {
        if (iv == null) {
            iv = EpubUtils.generateKey(8);
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("msp-gzip", String.valueOf(isGzip));
        headers.put("content-type", "application/octet-stream");
        headers.put("des-mode", "CBC");
        headers.put("iSr", iv);
        return headers;
    }
}
