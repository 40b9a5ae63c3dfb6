/*
 * Holds one statistics entry: the request source, phone details, location, software version, user
 * identity, and the outcome of one operation. Most values are strings with empty defaults, while
 * the two request source codes, logicSpot and opResult are ints. Nothing here checks or converts a
 * value; each setter stores exactly what it gets, and toString lists every field for logs.
 */
package com.calnenex.snapecg.user.domain;

public class Statistical {
    /**
     * Both request source codes default to 0. This class defines no constants for them, so their
     * meaning comes from whoever sets them.
     */
    private int requestTerminal = 0;                                            //请求来自的终端
    private int requestStation = 0;                                             //请求来自的平台
    private String phoneBrand = "";                                             //手机品牌
    private String phoneModel = "";                                             //手机型号
    private String phoneUniqueCode = "";                                        //手机唯一识别码
    private String phoneOperatingSystem = "";                                   //手机操作系统
    /**
     * Memory and storage sizes are free text with no unit fixed here, so whoever writes these
     * strings and whoever reads them must agree on the format.
     */
    private String phoneMemoryAvailable = "";                                   //手机内存可用量
    private String phoneTotalAvailable = "";                                    //手机内存总量
    private String phoneAvailableStorage = "";                                  //手机储存可用量
    private String phoneTotalStorage = "";                                      //手机储存总量
    private String phoneNetworkType = "";                                       //手机连接网络类型
    private String phoneProvider = "";                                          //手机运营商
    /**
     * Coordinates are stored as strings, not numbers, and no range is checked.
     */
    private String longitude = "";                                              //经度

    private String latitude = "";                                               //纬度
    private String softwareVersion = "";                                        //软件版本
    /**
     * deviceNumber and message have no fixed format here; both default to empty.
     */
    private String deviceNumber = "";
    private String userId = "";                                                 //用户id
    private String userAccount = "";                                            //用户登陆的账号
    /**
     * Both default to 1 rather than 0, so an entry whose setters are never called still reports
     * logicSpot 1 and opResult 1.
     */
    private int logicSpot = 1;                                                  //逻辑节点
    private int opResult = 1;                                                   //用户操作结果
    private String message = "";
    private String userOperationTime = "";                                      //用户操作时间
    /**
     * Leaves every field at its declared default; an entry is filled in through the setters.
     */
    public Statistical() {
    }

    public int getLogicSpot() {
        return logicSpot;
    }

    public void setLogicSpot(int logicSpot) {
        this.logicSpot = logicSpot;
    }

    /**
     * Accepts any string, including null, which then prints as null in toString.
     */
    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * opResult is an int code, and this class defines no constants for it.
     */
    public int getOpResult() {
        return opResult;
    }

    public void setOpResult(int opResult) {
        this.opResult = opResult;
    }

    public int getRequestStation() {
        return requestStation;
    }

    public void setRequestStation(int requestStation) {
        this.requestStation = requestStation;
    }

    public int getRequestTerminal() {
        return requestTerminal;
    }

    public void setRequestTerminal(int requestTerminal) {
        this.requestTerminal = requestTerminal;
    }

    /**
     * The storage and memory accessors below pass strings through unchanged, with no unit
     * conversion.
     */
    public String getPhoneAvailableStorage() {
        return phoneAvailableStorage;
    }

    public void setPhoneAvailableStorage(String phoneAvailableStorage) {
        this.phoneAvailableStorage = phoneAvailableStorage;
    }

    public String getPhoneTotalStorage() {
        return phoneTotalStorage;
    }

    public void setPhoneTotalStorage(String phoneTotalStorage) {
        this.phoneTotalStorage = phoneTotalStorage;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getPhoneUniqueCode() {
        return phoneUniqueCode;
    }

    public void setPhoneUniqueCode(String phoneUniqueCode) {
        this.phoneUniqueCode = phoneUniqueCode;
    }

    public String getPhoneOperatingSystem() {
        return phoneOperatingSystem;
    }

    public void setPhoneOperatingSystem(String phoneOperatingSystem) {
        this.phoneOperatingSystem = phoneOperatingSystem;
    }

    public String getPhoneMemoryAvailable() {
        return phoneMemoryAvailable;
    }

    public void setPhoneMemoryAvailable(String phoneMemoryAvailable) {
        this.phoneMemoryAvailable = phoneMemoryAvailable;
    }

    public String getPhoneTotalAvailable() {
        return phoneTotalAvailable;
    }

    public void setPhoneTotalAvailable(String phoneTotalAvailable) {
        this.phoneTotalAvailable = phoneTotalAvailable;
    }

    public String getPhoneNetworkType() {
        return phoneNetworkType;
    }

    public void setPhoneNetworkType(String phoneNetworkType) {
        this.phoneNetworkType = phoneNetworkType;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getPhoneBrand() {
        return phoneBrand;
    }

    public void setPhoneBrand(String phoneBrand) {
        this.phoneBrand = phoneBrand;
    }

    /**
     * The operation time is a string whose format is not enforced here.
     */
    public String getUserOperationTime() {
        return userOperationTime;
    }

    public void setUserOperationTime(String userOperationTime) {
        this.userOperationTime = userOperationTime;
    }

    public String getPhoneProvider() {
        return phoneProvider;
    }

    public void setPhoneProvider(String phoneProvider) {
        this.phoneProvider = phoneProvider;
    }

    /**
     * Prints every field. Unlike the other strings, phoneNetworkType is printed without quotes, so
     * an empty value shows as nothing between the commas.
     */
    @Override
    public String toString() {
        return "Statistical{" +
                "requestTerminal=" + requestTerminal +
                ", requestStation=" + requestStation +
                ", phoneBrand='" + phoneBrand + '\'' +
                ", phoneModel='" + phoneModel + '\'' +
                ", phoneUniqueCode='" + phoneUniqueCode + '\'' +
                ", phoneOperatingSystem='" + phoneOperatingSystem + '\'' +
                ", phoneMemoryAvailable='" + phoneMemoryAvailable + '\'' +
                ", phoneTotalAvailable='" + phoneTotalAvailable + '\'' +
                ", phoneAvailableStorage='" + phoneAvailableStorage + '\'' +
                ", phoneTotalStorage='" + phoneTotalStorage + '\'' +
                ", phoneNetworkType=" + phoneNetworkType +
                ", phoneProvider='" + phoneProvider + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                ", deviceNumber='" + deviceNumber + '\'' +
                ", userId='" + userId + '\'' +
                ", userAccount='" + userAccount + '\'' +
                ", logicSpot=" + logicSpot +
                ", opResult=" + opResult +
                ", message='" + message + '\'' +
                ", userOperationTime='" + userOperationTime + '\'' +
                '}';
    }
}
