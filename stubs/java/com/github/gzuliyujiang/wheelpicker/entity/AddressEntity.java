/* Stand-in for com.github.gzuliyujiang.wheelpicker (not served): a region's name and code. */
package com.github.gzuliyujiang.wheelpicker.entity;

public class AddressEntity {

    private final String name;
    private final String code;

    public AddressEntity(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
