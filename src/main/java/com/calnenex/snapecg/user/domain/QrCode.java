package com.calnenex.snapecg.user.domain;

import java.io.Serializable;

/**
 * A scanned QR code (intent extra "qrCode"): the JSON fields read by
 * http/ResponseAnalysisHelper.getQrCodeBack and the raw scan text. role 2 is a doctor's code.
 */
public class QrCode implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The only field read directly; it has a setter but no getter.
     */
    public boolean isFlag;
    /**
     * 2 marks a doctor's code; other values are not told apart here.
     */
    private int role;
    private String URL;
    private String userId;
    private String userName;
    private String SN;
    /**
     * The raw scanned text, kept beside the parsed fields.
     */
    private String result;

    public void setIsFlag(boolean isFlag) {
        this.isFlag = isFlag;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
