package com.lorradex.error.code;

/** Error codes of the SDK's reports. */
public class ErrorCode {
    public static int storeError() {
        return 1001;
    }
}
