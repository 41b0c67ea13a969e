package com.lorradex.info;

import java.util.Collections;
import java.util.Map;

/** Reads one entry a mediation invoker returned: its values by name (a Map), or none. */
public class MediationInfoFactory {
    public static Map<String, Object> create(Object entry) {
        return entry instanceof Map ? (Map<String, Object>) entry : Collections.emptyMap();
    }
}
