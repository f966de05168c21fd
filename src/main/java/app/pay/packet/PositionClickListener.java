/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, passing the ciphertext
 * around as Base64 text. The 32-byte SHA-256 digest of the key string is split in two: the first
 * 16 bytes are the AES-128 key and the last 16 bytes are the IV. decrypt therefore needs the same
 * key string that encrypt was given.
 */
package app.pay.packet;

import android.provider.Settings;

import com.lorvolin.mprepubreader.application.MPREpubReader;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.codec.Base64;

/**
 * Encrypts the payment settings kept in shared preferences (AES, Base64 text) with a key tied to
 * this device, so the stored values are of no use elsewhere.
 */
public final class PositionClickListener {

    public static String getKey() {
        String id = Settings.Secure.getString(MPREpubReader.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null Android id adds nothing, which leaves the package name alone as the key.
        return MPREpubReader.getInstance().getPackageName() + (id == null ? "" : id);
    }

    public static String encrypt(String key, String text) throws Exception {
        return Base64.encodeBase64(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")));
    }

    public static String decrypt(String key, String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decodeBase64(text)), "UTF-8");
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(hash, 16, 16));
        return cipher;
    }
}
