/*
 * Bill and order record with getters and setters. It holds server-style fields (user, doctor,
 * organization, order), a serviceType code, an orderType code that defaults to orderTypePay, and
 * three display strings that start empty. The codes are String constants compared as text.
 */
package com.calnenex.snapecg.user.domain;

public class BillBean {

    private String user_ID;
    private String add_time;
    private String user_Name;
    private String order_Money;
    private String order_State;
    private String doctor_ID;
    private String doctor_Name;
    private String user_Org_Name;
    private String order_Time;
    /**
     * order_ID, account_ID and the other server fields start null, so getters return null until
     * set.
     */
    private String order_ID;
    private String account_ID;
    private String order_Catalog;
    private String order_Title;
    /**
     * order_Type and orderType are separate fields with separate accessors, getOrder_Type and
     * getOrderType; setting one does not change the other.
     */
    private String order_Type;

    private String serviceType;
    /**
     * Static fields are set when the class loads, before any instance exists, so this reads "3"
     * even though orderTypePay is declared further down.
     */
    private String orderType = orderTypePay;

    /**
     * The display fields start as "" rather than null, so they can be shown or concatenated before
     * anything sets them.
     */
    private String showText = "";
    private String showTime = "";
    private String showMoney = "";


    public String getAccount_ID() {
        return account_ID;
    }

    public void setAccount_ID(String account_ID) {
        this.account_ID = account_ID;
    }

    public String getOrder_Catalog() {
        return order_Catalog;
    }

    public void setOrder_Catalog(String order_Catalog) {
        this.order_Catalog = order_Catalog;
    }

    public String getOrder_Title() {
        return order_Title;
    }

    public void setOrder_Title(String order_Title) {
        this.order_Title = order_Title;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getOrder_Type() {
        return order_Type;
    }

    public void setOrder_Type(String order_Type) {
        this.order_Type = order_Type;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * serviceType codes are Strings, "1", "2" and "3", so they compare with equals, not ==.
     */
    public static String serviceTypeTime = "1";
    public static String serviceTypeMonth = "2";
    public static String serviceTypeYear = "3";

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * orderTypeWX and orderTypeMinus are both "2", so an orderType of "2" gives the same result
     * when compared with either.
     */
    public static String orderTypeWX = "2";
    public static String orderTypeAdd = "1";
    public static String orderTypePay = "3";
    public static String orderTypeMinus = "2";

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getShowMoney() {
        return showMoney;
    }

    public void setShowMoney(String showMoney) {
        this.showMoney = showMoney;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public String getUser_ID() {
        return user_ID;
    }

    public void setUser_ID(String user_ID) {
        this.user_ID = user_ID;
    }

    public String getUser_Name() {
        return user_Name;
    }

    public void setUser_Name(String user_Name) {
        this.user_Name = user_Name;
    }

    public String getOrder_Money() {
        return order_Money;
    }

    public void setOrder_Money(String order_Money) {
        this.order_Money = order_Money;
    }

    public String getOrder_State() {
        return order_State;
    }

    public void setOrder_State(String order_State) {
        this.order_State = order_State;
    }

    public String getDoctor_ID() {
        return doctor_ID;
    }

    public void setDoctor_ID(String doctor_ID) {
        this.doctor_ID = doctor_ID;
    }

    public String getDoctor_Name() {
        return doctor_Name;
    }

    public void setDoctor_Name(String doctor_Name) {
        this.doctor_Name = doctor_Name;
    }

    public String getUser_Org_Name() {
        return user_Org_Name;
    }

    public void setUser_Org_Name(String user_Org_Name) {
        this.user_Org_Name = user_Org_Name;
    }

    public String getOrder_Time() {
        return order_Time;
    }

    public void setOrder_Time(String order_Time) {
        this.order_Time = order_Time;
    }

    public String getOrder_ID() {
        return order_ID;
    }

    public void setOrder_ID(String order_ID) {
        this.order_ID = order_ID;
    }

    /**
     * toString covers only the user, order, doctor, organization and serviceType fields, and
     * labels serviceType as service_type. add_time, account_ID, order_Catalog, order_Title,
     * order_Type, orderType and the display fields are left out.
     */
    @Override
    public String toString() {
        return "BillBean{" +
                "user_ID='" + user_ID + '\'' +
                ", user_Name='" + user_Name + '\'' +
                ", order_Money='" + order_Money + '\'' +
                ", order_State='" + order_State + '\'' +
                ", doctor_ID='" + doctor_ID + '\'' +
                ", doctor_Name='" + doctor_Name + '\'' +
                ", user_Org_Name='" + user_Org_Name + '\'' +
                ", order_Time='" + order_Time + '\'' +
                ", order_ID='" + order_ID + '\'' +
                ",service_type='" + serviceType + '\'' +
                '}';
    }
}
