package com.calnenex.snapecg.user.domain.mine.selectcity;

/**
 * A district of a city (util/ProvinceXmlHandler): its name and its area code (id).
 */
public class DistrictModel {

    private final String name;
    /**
     * Both fields are set once in the constructor and never change.
     */
    private final String id;

    public DistrictModel(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
