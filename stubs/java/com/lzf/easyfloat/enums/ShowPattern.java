/* Stand-in for com.lzf.easyfloat (not served): when a float shows. An overlay window stays over every app, which is ALL_TIME. */
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    ALL_TIME
}
