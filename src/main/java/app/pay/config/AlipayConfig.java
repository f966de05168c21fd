package app.pay.config;

/**
 * Fixed settings of the Alipay cashier code.
 */
public final class AlipayConfig {
    /** Packages of the Alipay wallet app, whose presence is reported to the cashier. */
    public static final String[] alipayPackages = {"com.eg.android.AlipayGphone", "com.eg.android.AlipayGphoneRC"};
    /** Where the cashier's statistics records are uploaded. */
    public static final String logGateway = "https://mcgw.alipay.com/sdklog.do";
}
