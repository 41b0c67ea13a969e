package com.lorradex.action;

/** Actions that can be cancelled by target and index, or by target prefix. */
public interface Cancellable {
    void cancel(String target, int index);

    void cancelByPrefix(String prefix);
}
