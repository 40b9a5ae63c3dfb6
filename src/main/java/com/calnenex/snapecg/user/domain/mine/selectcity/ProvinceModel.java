package com.calnenex.snapecg.user.domain.mine.selectcity;

import java.util.ArrayList;
import java.util.List;

/**
 * A province of asset province_data.xml (util/ProvinceXmlHandler) with its cities.
 */
public class ProvinceModel {

    private String name;
    private String id;
    private List<CityModel> cityList = new ArrayList<>();

    public ProvinceModel() {
    }

    public ProvinceModel(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<CityModel> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityModel> cityList) {
        this.cityList = cityList;
    }

    @Override
    public String toString() {
        return name;
    }
}
