package com.lorradex.api;

/** Bit flags kept as one mask per category. */
public interface Flags {
    int get(int category, int bitMask);

    void set(int category, int bitMask, boolean isSet);

    boolean getAndSet(int category, int bitMask, boolean isSet);

    void grow(int size);
}
