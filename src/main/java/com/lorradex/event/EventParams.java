/*
 * A HashMap of event parameters whose typed setters fix the key names; values are boxed, so
 * readers get Integer or Boolean back.
 */
package com.lorradex.event;

import java.util.HashMap;

/** The parameters of one ad event, by name. */
public class EventParams extends HashMap<String, Object> {
    public void setAdKey(String adKey) {
        put("ad_key", adKey);
    }

    public void setPercent(int percent) {
        put("percent", percent);
    }

    public void setExtraValue(int extraValue) {
        put("extra_value", extraValue);
    }

    public void setVisible(boolean visible) {
        put("visible", visible);
    }
}
