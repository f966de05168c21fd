package app.pay.context;

/**
 * The context of one call into the Alipay cashier code, handed through its packet and
 * error-recording helpers; the app keeps nothing in it.
 */
public class PayContext {
}
