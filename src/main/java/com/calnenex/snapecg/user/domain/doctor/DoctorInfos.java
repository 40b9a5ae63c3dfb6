/*
 * Wraps a list of doctors returned together under doctor_list.
 */
package com.calnenex.snapecg.user.domain.doctor;

import com.calnenex.snapecg.user.domain.BaseDoctor;

import java.util.ArrayList;

public class DoctorInfos {

    public ArrayList<BaseDoctor> doctor_list;

}
