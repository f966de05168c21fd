package r3;

/**
 * Receiver of Alipay cashier trace packets; the app sends none on, so it holds nothing.
 */
public final class RenderCallbackBridge {
}
