/*
 * Handles actions of type "tick" by handing the incoming params straight to the next callback,
 * when there is one, and always reports the action as handled; it reads no config and keeps no
 * state.
 */
package com.lorradex.timer;

import com.lorradex.action.ActionHandler;
import com.lorradex.annotation.ComponentId;
import com.lorradex.callback.ActionCallback;

import java.util.Map;

@ComponentId(id = {0, 1, 0xc3, 3})
public class TickListener implements ActionHandler {
    private static final String TYPE_TICK = "tick";

    @Override
    public boolean supports(String type) {
        return TYPE_TICK.equals(type);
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
