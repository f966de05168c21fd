package com.lorvolin.util.encrypt;

/**
 * Entry point into the native content-key library: decrypts a book's key with the user's private
 * key. The native library is not part of the sources (its file name is not named there either), so
 * without it a call fails and the book stays locked.
 */
public final class DecryptUtil {
    static {
        System.loadLibrary("DecryptUtil");
    }

    private DecryptUtil() {
    }

    /**
     * Decrypts inLen bytes of in with the key (keyLen bytes) into out; outLen[0] holds the size of
     * out on entry and the written length on return.
     */
    public static native int a(byte[] key, int keyLen, byte[] in, int inLen, byte[] out, int[] outLen);
}
