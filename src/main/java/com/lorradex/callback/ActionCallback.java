package com.lorradex.callback;

/** The next step of an action, called with its arguments (none, or the action's params). */
public interface ActionCallback {
    void call(Object... args);
}
