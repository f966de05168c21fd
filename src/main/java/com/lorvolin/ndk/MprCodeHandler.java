/*
 * Declares one static native method taking a byte array and two string arrays.
 */
package com.lorvolin.ndk;

public abstract class MprCodeHandler {
    public static native boolean convertTorealcode(byte[] paramArrayOfByte, String[] paramArrayOfString1, String[] paramArrayOfString2);
}
