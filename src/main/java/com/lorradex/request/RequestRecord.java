package com.lorradex.request;

/** A get-ads request, known by its tag: the key it is pending under in AdRequestCache. */
public class RequestRecord {
    private final Object tag;

    public RequestRecord(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
