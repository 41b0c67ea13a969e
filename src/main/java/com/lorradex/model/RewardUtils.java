package com.lorradex.model;

/** The reward count of a material: enabled when it rewards more than once. */
public class RewardUtils {
    public static boolean isRewardCountEnabled(MaterialMeta material) {
        return material.rewardCount > 0;
    }

    public static int getRewardCount(MaterialMeta material) {
        return material.rewardCount;
    }
}
