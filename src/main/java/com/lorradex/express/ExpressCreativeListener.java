package com.lorradex.express;

import android.app.Activity;

import com.lorradex.model.MaterialMeta;

/** Clicks on the creative (the image) of an express ad view. */
public class ExpressCreativeListener extends ExpressClickListener {
    public ExpressCreativeListener(Activity activity, MaterialMeta material, String codeId, int sourceType) {
        super(activity, material, codeId, sourceType);
    }
}
