/*
 * Holds one entry of six string fields (user id, name, phone, age, sex and remark) and passes it
 * between Android components as a Parcelable. writeToParcel writes the fields in a fixed order,
 * and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.calnenex.snapecg.user.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerOtherPatient implements Parcelable {
    /**
     * All six fields are strings, age included, and they start empty.
     */
    private String user_id = "";
    private String other_name = "";
    private String other_phone = "";
    private String other_age = "";
    private String other_sex = "";
    private String remark = "";

    public ServerOtherPatient() {}

    /**
     * Reads in exactly the order writeToParcel writes, so reordering either side shifts every
     * later value into the wrong field. A null that was written comes back as null here and
     * replaces the empty default.
     */
    protected ServerOtherPatient(Parcel in) {
        user_id = in.readString();
        other_name = in.readString();
        other_phone = in.readString();
        other_age = in.readString();
        other_sex = in.readString();
        remark = in.readString();
    }

    public String getOther_name() {
        return other_name;
    }

    public void setOther_name(String other_name) {
        this.other_name = other_name;
    }

    public String getOther_phone() {
        return other_phone;
    }

    public void setOther_phone(String other_phone) {
        this.other_phone = other_phone;
    }

    public String getOther_age() {
        return other_age;
    }

    public void setOther_age(String other_age) {
        this.other_age = other_age;
    }

    public String getOther_sex() {
        return other_sex;
    }

    public void setOther_sex(String other_sex) {
        this.other_sex = other_sex;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Lets Parcel-based APIs rebuild single instances and arrays of this type.
     */
    public static final Creator<ServerOtherPatient> CREATOR = new Creator<ServerOtherPatient>() {
        @Override
        public ServerOtherPatient createFromParcel(Parcel in) {
            return new ServerOtherPatient(in);
        }

        @Override
        public ServerOtherPatient[] newArray(int size) {
            return new ServerOtherPatient[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeString(other_name);
        dest.writeString(other_phone);
        dest.writeString(other_age);
        dest.writeString(other_sex);
        dest.writeString(remark);
    }
}
