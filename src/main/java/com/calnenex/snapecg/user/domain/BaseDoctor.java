/*
 * Holds a doctor's details as eight public String fields and can be passed through a Parcel.
 * writeToParcel and the Parcel constructor handle the same fields in the same order, and CREATOR
 * is what reads an instance back.
 */
package com.calnenex.snapecg.user.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseDoctor implements Parcelable {

    public String doctor_id;
    public String doctor_name;
    public String doctor_image;
    public String doctor_hospital;
    public String doctor_office;
    public String doctor_level;
    public String doctor_huanxin_name;
    public String req_state_msg;

    @Override
    public int describeContents() {
        // 0 means no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in BaseDoctor(Parcel); swapping two lines
        // would put each value into the other field when read back.
        dest.writeString(doctor_id);
        dest.writeString(doctor_name);
        dest.writeString(doctor_image);
        dest.writeString(doctor_hospital);
        dest.writeString(doctor_office);
        dest.writeString(doctor_level);
        dest.writeString(doctor_huanxin_name);
        dest.writeString(req_state_msg);
    }

    /**
     * No-arg constructor for code that fills the public fields directly.
     */
    public BaseDoctor() {
    }

    protected BaseDoctor(Parcel in) {
        this.doctor_id = in.readString();
        this.doctor_name = in.readString();
        this.doctor_image = in.readString();
        this.doctor_hospital = in.readString();
        this.doctor_office = in.readString();
        this.doctor_level = in.readString();
        this.doctor_huanxin_name = in.readString();
        this.req_state_msg = in.readString();
    }

    /**
     * Parcel reading looks up this static field by the name CREATOR, so it must keep that name.
     */
    public static final Creator<BaseDoctor> CREATOR = new Creator<BaseDoctor>() {
        @Override
        public BaseDoctor createFromParcel(Parcel source) {
            return new BaseDoctor(source);
        }

        @Override
        public BaseDoctor[] newArray(int size) {
            return new BaseDoctor[size];
        }
    };
}
