/*
 * Holds one fee option for a doctor's report service, all as strings, and passes it between
 * Android components as a Parcelable. writeToParcel writes the six fields in a fixed order, and
 * the Parcel constructor reads them back in that same order. A field added to one side must
 * therefore be added at the same position on the other. CREATOR rebuilds instances through that
 * constructor.
 */
package com.calnenex.snapecg.user.domain.doctor;

import android.os.Parcel;
import android.os.Parcelable;

public class DoctorCharge implements Parcelable{
   public String service_type_id;//报告服务ID
   public String service_type_name;//医生级别
   public String service_type_desc;//服务说明
   public String service_price;//服务费
   public String currency_symbol;//行业货币
   /**
    * Stored as the string "0" or "1", not as a boolean or int.
    */
   public String is_urgent;//是否紧急（0为普通服务、1为加急服务）

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.service_type_id);
        dest.writeString(this.service_type_name);
        dest.writeString(this.service_type_desc);
        dest.writeString(this.service_price);
        dest.writeString(this.currency_symbol);
        dest.writeString(this.is_urgent);
    }

    public DoctorCharge() {
    }

    protected DoctorCharge(Parcel in) {
        this.service_type_id = in.readString();
        this.service_type_name = in.readString();
        this.service_type_desc = in.readString();
        this.service_price = in.readString();
        this.currency_symbol = in.readString();
        this.is_urgent = in.readString();
    }

    public static final Parcelable.Creator<DoctorCharge> CREATOR = new Parcelable.Creator<DoctorCharge>() {
        @Override
        public DoctorCharge createFromParcel(Parcel source) {
            return new DoctorCharge(source);
        }

        @Override
        public DoctorCharge[] newArray(int size) {
            return new DoctorCharge[size];
        }
    };
}
