/*
 * Tells whether the host context's current configuration is in night mode, through one shared
 * instance.
 */
package com.lorradex.theme;

import android.content.Context;
import android.content.res.Configuration;

import com.lorradex.host.HostContext;

/** Whether the host app shows its night theme now. */
public class ThemeManager {
    private static final ThemeManager instance = new ThemeManager();

    public static ThemeManager getInstance() {
        return instance;
    }

    public boolean isNightMode() {
        Context context = HostContext.getInstance().context;
        // Masks uiMode down to its night bits, and gives false when no context is set.
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
