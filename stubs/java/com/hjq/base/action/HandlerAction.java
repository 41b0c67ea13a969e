/* Stand-in for com.hjq.base (not served): runs code later on the main thread. */
package com.hjq.base.action;

import android.os.Handler;
import android.os.Looper;

public interface HandlerAction {

    Handler HANDLER = new Handler(Looper.getMainLooper());

    default boolean postDelayed(Runnable runnable, long delayMillis) {
        return HANDLER.postDelayed(runnable, delayMillis);
    }
}
