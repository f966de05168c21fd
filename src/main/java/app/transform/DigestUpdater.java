/*
 * Adds data to a given MessageDigest, and may throw UnsupportedEncodingException.
 */
package app.transform;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public interface DigestUpdater {
    void updateDigest(MessageDigest messageDigest) throws UnsupportedEncodingException;
}
