package com.calnenex.snapecg.user.domain.mine.selectcity;

/**
 * A district of a city (util/ProvinceXmlHandler): its name and its area code (id).
 */
public class DistrictModel {

    private String name;
    private String id;

    public DistrictModel() {
    }

    public DistrictModel(String name, String id) {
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

    @Override
    public String toString() {
        return name;
    }
}
