package com.lorradex.action;

import com.lorradex.callback.ActionCallback;

import java.util.Map;

/** Handles the actions of one type that a dynamic ad template sends to a target. */
public interface ActionHandler {
    boolean supports(String type);

    boolean dispatch(String target, String type, int index, Map<String, Object> config, Map<String, Object> params, ActionCallback next);
}
