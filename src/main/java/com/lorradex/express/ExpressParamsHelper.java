package com.lorradex.express;

import com.lorradex.model.MaterialMeta;

import java.util.Map;

/** Adds a show's facts to its event parameters: the show id, and the size of the view shown. */
public class ExpressParamsHelper {
    public static void fillShowParams(Map<String, Object> params, MaterialMeta material, NativeExpressView view) {
        if (material != null) params.put("show_id", material.showId);
        if (view != null) {
            params.put("width", view.getWidth());
            params.put("height", view.getHeight());
        }
    }
}
