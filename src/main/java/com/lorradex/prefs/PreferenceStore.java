/*
 * Stores every value as a string in the host context's private SharedPreferences file "lorradex",
 * and parses numbers and booleans back when they are read.
 */
package com.lorradex.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorradex.api.KeyValueStore;
import com.lorradex.host.HostContext;

/** A KeyValueStore in the host's SharedPreferences file "lorradex"; values are kept as strings. */
public class PreferenceStore implements KeyValueStore {
    private SharedPreferences prefs() {
        return HostContext.getInstance().context.getSharedPreferences("lorradex", Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String key) {
        return prefs().getString(key, null);
    }

    @Override
    public int getInt(String key) {
        // Goes through getLong, so a stored value beyond the int range is cut to its low 32 bits.
        return (int) getLong(key);
    }

    @Override
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean getBoolean(String key) {
        // Only "true", in any letter case, reads true, so a missing key reads false.
        return Boolean.parseBoolean(getString(key));
    }

    @Override
    public void putString(String key, String value) {
        // apply writes to disk in the background, but the new value is readable at once.
        prefs().edit().putString(key, value).apply();
    }
}
