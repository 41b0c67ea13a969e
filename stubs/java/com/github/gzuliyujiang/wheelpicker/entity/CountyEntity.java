/* Stand-in for com.github.gzuliyujiang.wheelpicker (not served): a county. */
package com.github.gzuliyujiang.wheelpicker.entity;

public class CountyEntity extends AddressEntity {

    public CountyEntity(String name, String code) {
        super(name, code);
    }
}
