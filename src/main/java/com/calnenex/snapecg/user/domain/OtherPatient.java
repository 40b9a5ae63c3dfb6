/*
 * Plain serializable bean. The all-arguments constructor fills the record in field order, while
 * the no-argument one leaves every field null and upload at 0, for setters to fill later. Each
 * getter and setter reads or writes exactly one field, unchanged. Every value except upload is
 * kept as a String, including age and the collection count, so callers must parse them when they
 * need numbers.
 */
package com.calnenex.snapecg.user.domain;

import java.io.Serializable;

/**
 * A family member measured on the user's phone (table ecgOtherPatient, keyed by userId and phone).
 * sex: "0" not set, "1" male, "2" female; times are yyyyMMddHHmmss; upload: 0 not yet on the
 * server, 1 sent.
 */
public class OtherPatient implements Serializable {

    /**
     * An explicit id stops Java serialization from deriving one from the class shape; changing it
     * makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String localId;
    private String id;
    private String name;
    private String sex;
    private String age;
    private String phone;
    private String note;
    /**
     * Times stay text; fixed-width yyyyMMddHHmmss strings sort chronologically with
     * String.compareTo.
     */
    private String firstCollectTime;
    private String lastCollectTime;
    /**
     * The count is stored as text, not as a number.
     */
    private String totalCollectNum;
    /**
     * A default-constructed instance starts at 0, the not-yet-uploaded state.
     */
    private int upload;

    public OtherPatient() {
    }

    /**
     * Arguments follow the field order, and ten of them are Strings, so swapping two of them, such
     * as age and sex, still compiles without any error.
     */
    public OtherPatient(String localId, String id, String name, String sex, String age, String phone,
                        String note, String firstCollectTime, String lastCollectTime,
                        String totalCollectNum, int upload) {
        this.localId = localId;
        this.id = id;
        this.name = name;
        this.sex = sex;
        this.age = age;
        this.phone = phone;
        this.note = note;
        this.firstCollectTime = firstCollectTime;
        this.lastCollectTime = lastCollectTime;
        this.totalCollectNum = totalCollectNum;
        this.upload = upload;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getFirstCollectTime() {
        return firstCollectTime;
    }

    public void setFirstCollectTime(String firstCollectTime) {
        this.firstCollectTime = firstCollectTime;
    }

    public String getLastCollectTime() {
        return lastCollectTime;
    }

    public void setLastCollectTime(String lastCollectTime) {
        this.lastCollectTime = lastCollectTime;
    }

    public String getTotalCollectNum() {
        return totalCollectNum;
    }

    public void setTotalCollectNum(String totalCollectNum) {
        this.totalCollectNum = totalCollectNum;
    }

    public int getUpload() {
        return upload;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }
}
