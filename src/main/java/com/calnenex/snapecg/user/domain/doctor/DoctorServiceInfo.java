/*
 * Extends the base doctor record with a flag for whether the user has had a paid exchange with
 * this doctor, and with the doctor's list of fee options. Both are carried through a Parcel. On
 * write the base class's data goes first, then is_friends, then the fee list. super(in) and the
 * two reads that follow take them back in that order.
 */
package com.calnenex.snapecg.user.domain.doctor;

import android.os.Parcel;
import android.os.Parcelable;

import com.calnenex.snapecg.user.domain.BaseDoctor;

import java.util.List;

public class DoctorServiceInfo extends BaseDoctor {
    public String is_friends;      //与该医生有过付费交流（0为否，1为是）
    public List<DoctorCharge> doctor_charge; // 医生的收费 列表

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.is_friends);
        dest.writeTypedList(this.doctor_charge);
    }

    public DoctorServiceInfo() {
    }

    protected DoctorServiceInfo(Parcel in) {
        super(in);
        this.is_friends = in.readString();
        // Rebuilds each DoctorCharge through its CREATOR; a list written as null comes back as
        // null.
        this.doctor_charge = in.createTypedArrayList(DoctorCharge.CREATOR);
    }

    public static final Parcelable.Creator<DoctorServiceInfo> CREATOR = new Parcelable.Creator<DoctorServiceInfo>() {
        @Override
        public DoctorServiceInfo createFromParcel(Parcel source) {
            return new DoctorServiceInfo(source);
        }

        @Override
        public DoctorServiceInfo[] newArray(int size) {
            return new DoctorServiceInfo[size];
        }
    };
}
