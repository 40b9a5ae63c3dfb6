/*
 * Holds a fixed name and id plus a city list that starts empty. Callers build the province tree by
 * adding CityModel instances to the list getCityList returns, which is the backing list, not a
 * copy.
 */
package com.calnenex.snapecg.user.domain.mine.selectcity;

import java.util.ArrayList;
import java.util.List;

/**
 * A province of asset province_data.xml (util/ProvinceXmlHandler) with its cities.
 */
public class ProvinceModel {

    private final String name;
    private final String id;
    private final List<CityModel> cityList = new ArrayList<>();

    public ProvinceModel(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public List<CityModel> getCityList() {
        return cityList;
    }
}
