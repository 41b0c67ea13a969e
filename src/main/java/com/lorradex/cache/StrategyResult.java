/*
 * Carries a tier's outcome: the success flag that handleResult loops check to stop at the first
 * succeeding tier, plus an optional message.
 */
package com.lorradex.cache;

import com.lorradex.annotation.ComponentId;

@ComponentId(id = {0x000000, 0x000001, 0x00036B,0x00002E})
public class StrategyResult {

    public boolean success;
    public String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String msg) {
        message = msg;
    }
}
