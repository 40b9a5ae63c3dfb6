/*
 * Name and id are fixed by the constructor. The district list starts empty, and callers fill it by
 * adding to the list that getDistrictList returns.
 */
package com.calnenex.snapecg.user.domain.mine.selectcity;

import java.util.ArrayList;
import java.util.List;

/**
 * A city of a province (util/ProvinceXmlHandler) with its districts.
 */
public class CityModel {

    private final String name;
    private final String id;
    private final List<DistrictModel> districtList = new ArrayList<>();

    public CityModel(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the backing list itself, not a copy; adding to it is how districts are attached.
     */
    public List<DistrictModel> getDistrictList() {
        return districtList;
    }
}
