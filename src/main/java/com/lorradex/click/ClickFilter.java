package com.lorradex.click;

import android.view.View;

/** Decides whether a click on a view counts as an ad click. */
public interface ClickFilter {
    boolean shouldHandle(View view);
}
