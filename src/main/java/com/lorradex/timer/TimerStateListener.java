/*
 * Handles actions of type "timerState", the event type TimerManager sends for start, pause, resume
 * and complete, by passing the params unchanged to the next callback when one exists and always
 * reporting the action as handled.
 */
package com.lorradex.timer;

import com.lorradex.action.ActionHandler;
import com.lorradex.annotation.ComponentId;
import com.lorradex.callback.ActionCallback;

import java.util.Map;

@ComponentId(id = {0, 1, 0xc3, 46})
public class TimerStateListener implements ActionHandler {
    private static final String TYPE_TIMER_STATE = "timerState";

    @Override
    public boolean supports(String type) {
        return TYPE_TIMER_STATE.equals(type);
    }

    @Override
    public boolean dispatch(String target, String type, int index,
                            Map<String, Object> config, Map<String, Object> params,
                            ActionCallback next) {
        if (next != null) {
            next.call(params);
        }
        return true;
    }
}
