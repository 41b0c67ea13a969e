/* Stand-in for com.github.gzuliyujiang.wheelpicker (not served): a city and its counties. */
package com.github.gzuliyujiang.wheelpicker.entity;

import java.util.ArrayList;
import java.util.List;

public class CityEntity extends AddressEntity {

    private final List<CountyEntity> countyList = new ArrayList<>();

    public CityEntity(String name, String code) {
        super(name, code);
    }

    public List<CountyEntity> getCountyList() {
        return countyList;
    }
}
