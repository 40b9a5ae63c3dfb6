/*
 * Wraps a list of ServerOtherPatient; the list stays null until setList is called.
 */
package com.calnenex.snapecg.user.domain;

import java.util.ArrayList;

public class ServerOtherResult {
    private ArrayList<ServerOtherPatient> list;

    public ArrayList<ServerOtherPatient> getList() {
        return list;
    }

    public void setList(ArrayList<ServerOtherPatient> list) {
        this.list = list;
    }
}
