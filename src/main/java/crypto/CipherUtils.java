/*
 * Encrypts and decrypts strings for the config store. Both directions go through cipher(), so they
 * derive the same key and use the same tag length, and decrypt expects exactly the layout encrypt
 * produces.
 */
package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM for the secure config store: the AES key is the SHA-256 of the key text, and the
 * stored text is Base64 of a fresh 12-byte IV followed by the ciphertext.
 */
public final class CipherUtils {
    private static final String KEY_MATERIAL = "com.pelmebex.echovocab.secure-config";

    public static String key() {
        return KEY_MATERIAL;
    }

    public static String encrypt(String key, String plainText) throws Exception {
        // 12 bytes is the standard GCM nonce size, and a fresh random nonce per call keeps the
        // same IV from being reused under the same key.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // The layout is the IV, then the ciphertext with its 16-byte tag. A 5-byte plain text
        // gives 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters.
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String cipherText) throws Exception {
        // Input shorter than 12 bytes, or a failed tag check, makes doFinal throw, and the config
        // store turns that into null.
        byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, java.util.Arrays.copyOf(in, 12));
        return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        // SHA-256 gives 32 bytes, so this is always AES-256 whatever the length of the key text.
        byte[] secret = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 128 is the tag length in bits, which is why decrypt's output is 16 bytes shorter than
        // the sealed part.
        cipher.init(mode, new SecretKeySpec(secret, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
