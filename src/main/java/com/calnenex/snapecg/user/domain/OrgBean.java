/*
 * Organization record extending RequestBack. It holds ten String fields (id, level, company, area,
 * phone, manager, parent id, description, address and name), each with a getter and a setter.
 * toString prints all ten in declaration order.
 */
package com.calnenex.snapecg.user.domain;

public class OrgBean extends RequestBack {

    /**
     * Every field starts as "", so a getter returns "" until its setter is called. A setter given
     * null stores null.
     */
    private String Org_ID = "";
    private String Org_Level = "";
    private String Org_Company = "";
    private String Area_ID = "";
    private String Org_Phone = "";
    private String Org_Manager = "";
    private String Org_ParentID = "";
    private String Org_Dsc = "";
    private String Org_Addr = "";
    private String Org_Name = "";

    public String getOrg_Name() {
        return Org_Name;
    }

    /**
     * The parameter names are shortened (name, iD, level and so on); each setter still writes only
     * its one Org_ field.
     */
    public void setOrg_Name(String name) {
        this.Org_Name = name;
    }

    public String getOrg_ID() {
        return Org_ID;
    }

    public void setOrg_ID(String iD) {
        this.Org_ID = iD;
    }

    public String getOrg_Level() {
        return Org_Level;
    }

    public void setOrg_Level(String level) {
        this.Org_Level = level;
    }

    public String getOrg_Company() {
        return Org_Company;
    }

    public void setOrg_Company(String company) {
        this.Org_Company = company;
    }

    public String getArea_ID() {
        return Area_ID;
    }

    public void setArea_ID(String area_ID) {
        this.Area_ID = area_ID;
    }


    public String getOrg_Manager() {
        return Org_Manager;
    }

    public void setOrg_Manager(String manager) {
        this.Org_Manager = manager;
    }

    public String getOrg_ParentID() {
        return Org_ParentID;
    }

    public void setOrg_ParentID(String parentID) {
        this.Org_ParentID = parentID;
    }

    public String getOrg_Dsc() {
        return Org_Dsc;
    }

    public void setOrg_Dsc(String dsc) {
        this.Org_Dsc = dsc;
    }

    public String getOrg_Addr() {
        return Org_Addr;
    }

    public void setOrg_Addr(String addr) {
        this.Org_Addr = addr;
    }

    public String getOrg_Phone() {
        return Org_Phone;
    }

    public void setOrg_Phone(String phone) {
        this.Org_Phone = phone;
    }

    /**
     * Only this class's ten fields are printed; nothing from RequestBack appears in the output.
     */
    @Override
    public String toString() {
        return "OrgBean{" +
                "Org_ID='" + Org_ID + '\'' +
                ", Org_Level='" + Org_Level + '\'' +
                ", Org_Company='" + Org_Company + '\'' +
                ", Area_ID='" + Area_ID + '\'' +
                ", Org_Phone='" + Org_Phone + '\'' +
                ", Org_Manager='" + Org_Manager + '\'' +
                ", Org_ParentID='" + Org_ParentID + '\'' +
                ", Org_Dsc='" + Org_Dsc + '\'' +
                ", Org_Addr='" + Org_Addr + '\'' +
                ", Org_Name='" + Org_Name + '\'' +
                '}';
    }
}
