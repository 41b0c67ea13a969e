package com.lorradex.express;

import android.content.Context;
import android.widget.FrameLayout;

/** A view that renders an ad from its material. */
public class NativeExpressView extends FrameLayout {
    public NativeExpressView(Context context) {
        super(context);
    }
}
