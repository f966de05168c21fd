package s0;

/**
 * The trace span an Alipay cashier packet belongs to, named by the device id.
 */
public final class AgreementSpan {
    public final String id;

    public AgreementSpan(String id) {
        this.id = id;
    }
}
