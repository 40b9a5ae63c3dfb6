/*
 * Builds a province, city and district tree while a SAX parser streams the XML: each start tag
 * creates a model from its name and id attributes, which are null when missing, and attaches it
 * under the most recent parent. Only start tags are handled, so a city stays current until the
 * next city starts, and getProvinceList is complete only after parsing ends.
 */
package com.calnenex.snapecg.user.util;

import com.calnenex.snapecg.user.domain.mine.selectcity.CityModel;
import com.calnenex.snapecg.user.domain.mine.selectcity.DistrictModel;
import com.calnenex.snapecg.user.domain.mine.selectcity.ProvinceModel;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler of asset province_data.xml:
 * &lt;province name id&gt;&lt;city name id&gt;&lt;district name id/&gt;...&lt;/city&gt;&lt;/province&gt;.
 */
public class ProvinceXmlHandler extends DefaultHandler {

    private final List<ProvinceModel> provinceList = new ArrayList<>();
    private ProvinceModel province;
    private CityModel city;

    public List<ProvinceModel> getProvinceList() {
        return provinceList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Falls back to qName when a parser that is not namespace-aware leaves localName empty.
        String tag = localName == null || localName.isEmpty() ? qName : localName;
        String name = attributes.getValue("name");
        String id = attributes.getValue("id");
        if ("province".equals(tag)) {
            province = new ProvinceModel(name, id);
            provinceList.add(province);
        } else if ("city".equals(tag) && province != null) {
            city = new CityModel(name, id);
            province.getCityList().add(city);
        } else if ("district".equals(tag) && city != null) {
            city.getDistrictList().add(new DistrictModel(name, id));
        }
    }
}
