/*
 * Declares the callbacks that the service registry reports through.
 * ServiceManager.registerListener hands an implementation to the registry, and
 * ServiceManager.apply reports the exceptions it catches through logWithCode with code 0.
 */
package com.lorradex.service;

import com.lorradex.logging.LogHandler;
import com.lorradex.logging.LogRecord;

import org.json.JSONObject;

public interface Logger {
    
    /**
     * Both default methods do nothing, so implementers need to override them only when they care
     * about handlers or records.
     */
    public default void logHandler(LogHandler handler) {
    }

    public default void logRecord(LogRecord record) {

    }

    public void logEvent(ServiceModel info, Object proxy, Object realService, boolean isSuc, JSONObject args, Throwable e);

    public void logWithCode(int code, String desc, Throwable e);

    public void logModel(ServiceModel info, int code, Object desc, Object e);

    public void logValueRange(String tag, Object value, int start, int end);

    public void logValue(String tag, Object value, int range);

    public void logThrowable(String desc, Throwable e);

    public void logModelError(ServiceModel info, int code, String where, Throwable e);

    public void logPair(String tag, Object value, Object key, int code, int range);

    public void logInfoValue(String tag, Object value, int range);

    public void logInfoPair(String tag, Object value, Object key, int code, int range);

}
