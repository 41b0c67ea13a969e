/*
 * Exposes the CryptoEngine singleton through the Crypto interface and through integer-coded calls
 * on apply. Each method delegates to CryptoEngine, either to its shared instance or to its static
 * methods, and the class holds no state itself.
 */
package com.lorradex.service;

import android.util.SparseArray;

import com.lorradex.annotation.ComponentId;
import com.lorradex.api.Crypto;
import com.lorradex.crypto.CryptoEngine;

import java.util.function.Function;

@ComponentId(id = {0,1,346,55})
public class CryptoService implements Crypto, Function {

    public CryptoService() {
    }

    // Has no effect of its own beyond obtaining CryptoEngine.getInstance(), whose result is
    // discarded.
    @Override
    public void init() {
        CryptoEngine.getInstance();
    }

    // isInitialized and getLocalId query CryptoEngine statically and do not obtain the instance
    // first.
    @Override
    public boolean isInitialized() {
        return CryptoEngine.isInitialized();
    }

    @Override
    public int getLocalId() {
        return CryptoEngine.getLocalId();
    }

    @Override
    public byte[] decrypt(byte[] content) {
        return CryptoEngine.getInstance().decrypt(content);
    }

    @Override
    public byte[] encrypt(byte[] content) {
        return CryptoEngine.getInstance().encrypt(content);
    }

    // The String overloads are chosen by the argument's static type, so the casts in apply's codes
    // 6 and 7 select these rather than the byte[] versions.
    @Override
    public String decrypt(String content) {
        return CryptoEngine.getInstance().decrypt(content);
    }

    @Override
    public String encrypt(String content) {
        return CryptoEngine.getInstance().encrypt(content);
    }

    // The instance is obtained before the static call, so the static S variants run only after
    // getInstance() has been called at least once.
    @Override
    public String decryptS(String content) {
        CryptoEngine.getInstance();
        return CryptoEngine.decryptS(content);
    }

    @Override
    public String encryptS(String content) {
        CryptoEngine.getInstance();
        return CryptoEngine.encryptS(content);
    }

    // Dispatches a call encoded as {code, arg1, ...}.
    @Override
    public Object apply(Object o) {
        // Codes 4 and 5 expect a byte[] at index 1, and codes 6 to 9 a String; code 1 and unknown
        // codes return null.
        SparseArray input = (SparseArray) o;
        final int func = (int)input.get(0);
        switch (func) {
            case 1: {
                init();
                break;
            }
            case 2: {
                return isInitialized();
            }
            case 3: {
                return getLocalId();
            }
            case 4: {
                byte[] content = (byte[]) input.get(1);
                return decrypt(content);
            }
            case 5: {
                byte[] content = (byte[]) input.get(1);
                return encrypt(content);
            }
            case 6: {
                String content = (String) input.get(1);
                return decrypt(content);
            }
            case 7: {
                String content = (String) input.get(1);
                return encrypt(content);
            }
            case 8: {
                String content = (String) input.get(1);
                return decryptS(content);
            }
            case 9: {
                String content = (String) input.get(1);
                return encryptS(content);
            }
        }
        return null;
    }
}
