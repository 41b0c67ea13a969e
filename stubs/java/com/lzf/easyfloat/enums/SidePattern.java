/* Stand-in for com.lzf.easyfloat (not served): where a float settles after a drag. RESULT_HORIZONTAL: on the nearer left or right edge. */
package com.lzf.easyfloat.enums;

public enum SidePattern {
    RESULT_HORIZONTAL
}
