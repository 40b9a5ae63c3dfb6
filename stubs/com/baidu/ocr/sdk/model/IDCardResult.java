/*
 * Stand-in for Baidu's OCR SDK ID card result (com.baidu.ocr.sdk.model): the fields the app reads.
 */
package com.baidu.ocr.sdk.model;

public class IDCardResult {
    private String name;
    private String birthday;
    private String gender;

    public String getName() {
        return name;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }
}
