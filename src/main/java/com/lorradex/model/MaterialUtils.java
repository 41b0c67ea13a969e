/*
 * Builds a material's event parameters and reads its meta info; both accept a null material.
 */
package com.lorradex.model;

import com.lorradex.event.EventParams;

/** Event parameters and meta info of a material. */
public class MaterialUtils {
    public static EventParams createEventParams(int type, MaterialMeta material) {
        EventParams params = new EventParams();
        params.put("type", type);
        // A null material yields params that carry only the type.
        if (material != null) {
            params.put("ad_key", material.adKey);
            params.put("show_id", material.showId);
        }
        return params;
    }

    public static String getMetaInfo(MaterialMeta material) {
        return material == null ? null : material.metaInfo;
    }
}
