// Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2, not on Maven Central): AES in counter mode from a byte offset.
package com.google.android.exoplayer2.upstream.crypto;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES counter mode from any byte offset: offset 20 starts the counter at block 1 and discards 4
 * keystream bytes.
 */
public final class AesFlushingCipher {
    private final Cipher cipher;

    public AesFlushingCipher(int mode, byte[] secretKey, long nonce, long offset) {
        try {
            cipher = Cipher.getInstance("AES/CTR/NoPadding");
            byte[] iv = ByteBuffer.allocate(16).putLong(nonce).putLong(offset / 16).array();
            cipher.init(mode, new SecretKeySpec(secretKey, "AES"), new IvParameterSpec(iv));
            int skip = (int) (offset % 16);
            if (skip > 0) cipher.update(new byte[skip]);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    public void updateInPlace(byte[] data, int offset, int length) {
        update(data, offset, length, data, offset);
    }

    public void update(byte[] in, int inOffset, int length, byte[] out, int outOffset) {
        try {
            cipher.update(in, inOffset, length, out, outOffset);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }
}
