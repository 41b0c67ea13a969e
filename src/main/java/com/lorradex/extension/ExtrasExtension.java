package com.lorradex.extension;

import java.util.Map;

/** The extras a listener adds to the events it reports. */
public class ExtrasExtension {
    public Map<String, Object> extras;

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }
}
