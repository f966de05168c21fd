package fingerprint;

import fingerprintdata.AgreementSpan;

/**
 * The device fingerprint service: reports the device's identifiers and sends trace logs.
 */
public interface ActivityClickListener {
    fingerprintdata.ActivityClickListener reportData(AgreementSpan logCollection) throws InterruptedException;

    boolean collectLog(String log) throws org.json.JSONException;
}
