/*
 * Builds AdSlot objects and records each keyed one in a shared concurrent map, which SlotHelper
 * reads to find a code id's slot type.
 */
package com.lorradex.helper;

import com.lorradex.model.MaterialMeta;
import com.lorradex.slot.AdSlot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Makes ad slots and keeps the last one made for each key. */
public class AdSlotFactory {
    public static final Map<String, AdSlot> slots = new ConcurrentHashMap<>();

    public static AdSlot create(int slotType, String key) {
        return create(slotType, key, 0, 0, null);
    }

    /**
     * A null key is not recorded, since ConcurrentHashMap rejects null keys; a repeated key
     * replaces the earlier slot.
     */
    public static AdSlot create(int slotType, String key, float width, float height, MaterialMeta material) {
        AdSlot slot = new AdSlot(slotType, key, width, height);
        if (key != null) slots.put(key, slot);
        return slot;
    }
}
