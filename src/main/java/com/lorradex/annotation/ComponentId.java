package com.lorradex.annotation;

/** Numeric ids that tag a component (kept in the class file; nothing reads them at run time). */
public @interface ComponentId {
    int[] id();
}
