package com.lorradex.action;

import com.lorradex.callback.Callback2;

import java.util.Map;

/** Handles the actions of one type that a dynamic ad template sends to a target. */
public interface ActionHandler {
    boolean supports(String type);

    boolean dispatch(String target, String type, int index, Map<String, Object> config, Map<String, Object> params, Callback2 next);
}
