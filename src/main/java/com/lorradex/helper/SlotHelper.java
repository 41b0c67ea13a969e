package com.lorradex.helper;

import com.lorradex.model.MaterialMeta;
import com.lorradex.slot.AdSlot;

/** Slot facts: the slot type made for a code id (0 when none was made), and a material's slot id. */
public class SlotHelper {
    public static int getSourceType(String codeId) {
        AdSlot slot = codeId == null ? null : AdSlotFactory.slots.get(codeId);
        return slot == null ? 0 : slot.getSlotType();
    }

    public static int getSlotId(MaterialMeta material) {
        return material.slotId;
    }
}
