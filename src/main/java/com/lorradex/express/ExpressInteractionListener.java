package com.lorradex.express;

import android.view.View;

/** Told of a touch on an express ad view, with how far it moved. */
public interface ExpressInteractionListener {
    void onInteraction(View view, float dx, float dy);
}
