/*
 * Holds a request's code, data text, message and a success flag; code stays REQUEST_BACK_NONE
 * until it is set.
 */
package com.calnenex.snapecg.user.domain;

import java.io.Serializable;

public class RequestBack implements Serializable {

    private static final long serialVersionUID = -6802471965387411881L;

    public static final int REQUEST_BACK_NONE = -999999;

    public int code = REQUEST_BACK_NONE;
    public String data = "";
    public String msg = "";
    public boolean isFlag = false;

    public boolean isFlag() {
        return isFlag;
    }

    /**
     * Sets the flag to true only for exactly 200, so 201 and 404 both give false.
     */
    public void setIsFlag(int statusCode) {
        if (statusCode == 200) {
            this.isFlag = true;
        } else {
            this.isFlag = false;
        }
    }

    public void setIsFlag(boolean isFlag) {
        this.isFlag = isFlag;
    }

    /**
     * isFlag is not printed.
     */
    @Override
    public String toString() {
        return "RequestBack [code=" + code + ", data=" + data + ", msg=" + msg + "]";
    }

}
