package com.lorradex.model;

import java.util.ArrayList;
import java.util.List;

/** One ad's material: what it shows and plays, how it is reported, and what it rewards. */
public class MaterialMeta {
    public int interactionType; // 4: the ad downloads an app
    public String adKey;
    public List<String> imageList = new ArrayList<>();
    public String videoUrl;
    public int showId;
    public int extraValue;
    public boolean soundEnabled = true;
    public String slotKey;
    public int slotId;
    public int rewardCount; // 0: one reward, however long it is watched
    public String metaInfo;

    public int getInteractionType() {
        return interactionType;
    }

    public String getAdKey() {
        return adKey;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public int getShowId() {
        return showId;
    }

    public int getExtraValue() {
        return extraValue;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public String getSlotKey() {
        return slotKey;
    }
}
