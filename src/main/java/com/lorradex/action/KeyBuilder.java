package com.lorradex.action;

/** Keys of actions: "target#index"; the key of a target alone ("target#") is the prefix of all its actions. */
public class KeyBuilder {
    public static String build(String target, int index) {
        return build(target) + index;
    }

    public static String build(String target) {
        return (target == null ? "" : target) + "#";
    }
}
