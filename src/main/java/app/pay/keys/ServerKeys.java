package app.pay.keys;

import app.pay.global.GlobalContext;
import app.util.StorageSpaceUtil;

/**
 * The cashier server's RSA public key that protects each packet's session key. The server sends
 * it with its replies (DeviceInfo.savePublicKey); until then none is known.
 */
public final class ServerKeys {
    public static String publicKey = StorageSpaceUtil.getSettingValue(GlobalContext.getInstance().context, "public_key");
}
