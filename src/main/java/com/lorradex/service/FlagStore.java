/*
 * Keeps bit flags in an int array indexed by category, where each call passes a mask to read, set
 * or clear within one category word. The array grows on demand when a category past its end is
 * touched, and all access goes through synchronized methods.
 */
package com.lorradex.service;

import android.util.SparseArray;

import com.lorradex.annotation.ComponentId;
import com.lorradex.api.Flags;

import java.util.function.Function;

@ComponentId(id = {0,1,346,94})
public class FlagStore implements Flags, Function {
    public static final int KEY_CODE = 0;
    public volatile int[] flags = new int[1];

    // Dispatches a call encoded as {code, arg1, ...}.
    @Override
    public Object apply(Object o) {
        SparseArray input = (SparseArray) o;
        final int func = (int) input.get(KEY_CODE);
        switch (func) {
            case 2: {
                int category = (int) input.get(1);
                // The value named flagIndex is passed straight through as the bit mask.
                int flagIndex = (int) input.get(2);
                boolean isSet = (boolean) input.get(3);

                set(category, flagIndex, isSet);
                break;
            }
            case 1: {
                int category = (int) input.get(1);
                int flagIndex = (int) input.get(2);
                return get(category, flagIndex);
            }
            case 3: {
                int category = (int) input.get(1);
                int flagIndex = (int) input.get(2);
                boolean isSet = (boolean) input.get(3);
                return getAndSet(category, flagIndex, isSet);

            }
            case 4: {
                int size = (int) input.get(1);
                grow(size);
                break;
            }
        }
        return null;
    }

    // Returns the masked bits, not a boolean: with flags[1] = 0b1010 and mask 0b0010 the result is
    // 2. An out-of-range category grows the array and reads 0.
    @Override
    public synchronized int get(int category, int bitMask) {
        if (category < flags.length) {
            return flags[category] & bitMask;

        } else {
            grow(category + 1);
        }
        return 0;
    }

    @Override
    public synchronized void set(int category, int bitMask, boolean isSet) {
        if (category >= flags.length)
            grow(category + 1);
        if (isSet) {
            flags[category] = flags[category] | bitMask;
        } else {
            flags[category] = flags[category] & (~bitMask);
        }
    }

    @Override
    public synchronized boolean getAndSet(int category, int bitMask, boolean isSet) {
        if (category >= flags.length)
            grow(category + 1);
        if (((flags[category] & bitMask) == bitMask) == isSet) {
            return true;
        } else if (isSet) {
            flags[category] = flags[category] | bitMask;
        } else {
            flags[category] = flags[category] & (~bitMask);
        }
        return false;
    }


    @Override
    public synchronized void grow(int size) {
        if (size < flags.length) {
            return;
        }
        int[] newFlags = new int[size];
        System.arraycopy(flags, 0, newFlags, 0, flags.length);
        this.flags = newFlags;
    }
}
