package com.lorradex.util;

/** Reads an int from text such as "3" or "2.0" (cut to 3 or 2), or gives the fallback. */
public class NumberParser {
    public static int parse(String text, int fallback) {
        try {
            return (int) Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
