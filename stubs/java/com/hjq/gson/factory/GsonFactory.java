/* Stand-in for com.hjq.gson.factory (not served): holds the JSON parse-error callback the app sets. */
package com.hjq.gson.factory;

public final class GsonFactory {

    private static ParseExceptionCallback sParseExceptionCallback;

    public static void setParseExceptionCallback(ParseExceptionCallback callback) {
        sParseExceptionCallback = callback;
    }
}
