/*
 * Declares the encryption service: init and a readiness check, a local id, and byte, String and
 * S-form encrypt and decrypt pairs.
 */
package com.lorradex.api;

/** Encrypts and decrypts the SDK's local data. */
public interface Crypto {
    void init();

    boolean isInitialized();

    int getLocalId();

    byte[] decrypt(byte[] content);

    byte[] encrypt(byte[] content);

    String decrypt(String content);

    String encrypt(String content);

    String decryptS(String content);

    String encryptS(String content);
}
