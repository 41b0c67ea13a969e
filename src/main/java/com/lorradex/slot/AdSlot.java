package com.lorradex.slot;

/** Where an ad is shown: slot type, key and the size asked for (dp; 0 for any). */
public class AdSlot {
    public final int slotType;
    public final String key;
    public final float width;
    public final float height;

    public AdSlot(int slotType, String key, float width, float height) {
        this.slotType = slotType;
        this.key = key;
        this.width = width;
        this.height = height;
    }

    public int getSlotType() {
        return slotType;
    }
}
