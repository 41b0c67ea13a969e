/*
 * Provides one lazily built AES engine per process: getInstance creates it on first call, using
 * the key that loadKey reads from PreferenceStore or first generates and saves there. encrypt and
 * decrypt work on bytes; the String and S forms wrap them with UTF-8 and Base64, and the static S
 * forms go through getInstance. isInitialized and getLocalId look at the instance without creating
 * it, so they report false and 0 until something calls getInstance.
 */
package com.lorradex.crypto;

import com.lorradex.api.KeyValueStore;
import com.lorradex.prefs.PreferenceStore;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM with a 256-bit key made on first use and kept in PreferenceStore, so it stays the same across runs.
 * Each message is its random 12-byte IV followed by the ciphertext and tag. Strings travel as Base64, the
 * S forms as URL-safe Base64. Data that fails to decrypt (wrong key, altered) gives null.
 */
public class CryptoEngine {
    private static final String KEY_NAME = "crypto_key";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built engine to
     * other threads.
     */
    private static volatile CryptoEngine instance;
    private final SecretKeySpec key;

    private CryptoEngine(byte[] key) {
        this.key = new SecretKeySpec(key, "AES");
    }

    public static CryptoEngine getInstance() {
        if (instance == null) {
            synchronized (CryptoEngine.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an engine; loadKey runs under the lock, so within one process a new key
                // is generated and saved at most once.
                if (instance == null) instance = new CryptoEngine(loadKey());
            }
        }
        return instance;
    }

    private static byte[] loadKey() {
        KeyValueStore store = new PreferenceStore();
        String saved = store.getString(KEY_NAME);
        // An empty saved value counts as missing, so a new key is made and written over it.
        if (saved == null || saved.isEmpty()) {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                // Stored as standard Base64 of the 32 raw key bytes; the decode below must use the
                // same alphabet.
                saved = Base64.getEncoder().encodeToString(generator.generateKey().getEncoded());
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            store.putString(KEY_NAME, saved);
        }
        return Base64.getDecoder().decode(saved);
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    // Tells keys apart (0 before the engine exists); derived from the key, so it is stable across runs.
    public static int getLocalId() {
        return instance == null ? 0 : Arrays.hashCode(instance.key.getEncoded());
    }

    public byte[] encrypt(byte[] content) {
        try {
            // A fresh random IV on every call, so encrypting the same text twice gives different
            // output; GCM must not reuse an IV with the same key.
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(content);
            // Lays out the result as IV then ciphertext plus tag: for a 5-byte input, sealed is 5
            // + 16 = 21 bytes and out is 12 + 21 = 33.
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] decrypt(byte[] content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Takes the IV from the first 12 bytes and decrypts the rest, matching the layout
            // encrypt writes.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, content, 0, 12));
            return cipher.doFinal(content, 12, content.length - 12);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    public String encrypt(String content) {
        return Base64.getEncoder().encodeToString(encrypt(content.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String content) {
        // The Base64 decode sits outside the byte decrypt's catch, so malformed text throws
        // IllegalArgumentException rather than returning null.
        return text(decrypt(Base64.getDecoder().decode(content)));
    }

    /**
     * Static, so the first call creates the engine, and possibly the key; the URL-safe alphabet
     * uses - and _ in place of + and /.
     */
    public static String encryptS(String content) {
        return Base64.getUrlEncoder().encodeToString(getInstance().encrypt(content.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decryptS(String content) {
        return text(getInstance().decrypt(Base64.getUrlDecoder().decode(content)));
    }

    private static String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
