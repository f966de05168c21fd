package fingerprintdata;

/**
 * The answer to a device fingerprint report: the identifiers the server assigned and its switches.
 */
public class ActivityClickListener {
    public boolean success;
    public String resultCode;
    public String apdid;
    public String apdidToken;
    public String dynamicKey;
    public String timeInterval;
    public String webrtcUrl;
    public String extraData;
    public String drmSwitchFirst;
    public String drmSwitchThird;
    public String apseDegrade;
}
