package fingerprintdata;

import java.util.Map;

/**
 * What a device fingerprint report sends: the device's identifiers and collected device data.
 */
public class AgreementSpan {
    public String os;
    public String rpcVersion;
    public String apdid;
    public String apdidToken;
    public String umidToken;
    public String dynamicKey;
    public Map<String, String> deviceData;
}
