package com.calnenex.snapecg.user.domain.mine.selectcity;

import java.util.ArrayList;
import java.util.List;

/**
 * A city of a province (util/ProvinceXmlHandler) with its districts.
 */
public class CityModel {

    private String name;
    private String id;
    private List<DistrictModel> districtList = new ArrayList<>();

    public CityModel() {
    }

    public CityModel(String name, String id) {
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

    public List<DistrictModel> getDistrictList() {
        return districtList;
    }

    public void setDistrictList(List<DistrictModel> districtList) {
        this.districtList = districtList;
    }

    @Override
    public String toString() {
        return name;
    }
}
