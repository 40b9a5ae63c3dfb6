/*
 * Describes one third-party platform entry with platform id, name, image, the user's id on that
 * platform and an unbind flag. It travels between Android components as a Parcelable, written and
 * read in one fixed field order.
 */
package com.calnenex.snapecg.user.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdPartyPlatform implements Parcelable {
    public String plat_id = "";
    public String plat_name = "";
    public String plat_image = "";
    public String third_user_id = "";
    /**
     * A value of 1 means unbinding is allowed, as isCanUnbind checks.
     */
    public int can_unbind = 1;

    /**
     * The only declared constructor reads from a Parcel, in the same order that writeToParcel
     * writes.
     */
    protected ThirdPartyPlatform(Parcel in) {
        plat_id = in.readString();
        plat_name = in.readString();
        plat_image = in.readString();
        third_user_id = in.readString();
        can_unbind = in.readInt();
    }

    public static final Creator<ThirdPartyPlatform> CREATOR = new Creator<ThirdPartyPlatform>() {
        @Override
        public ThirdPartyPlatform createFromParcel(Parcel in) {
            return new ThirdPartyPlatform(in);
        }

        @Override
        public ThirdPartyPlatform[] newArray(int size) {
            return new ThirdPartyPlatform[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(plat_id);
        dest.writeString(plat_name);
        dest.writeString(plat_image);
        dest.writeString(third_user_id);
        dest.writeInt(can_unbind);
    }

    /**
     * Returns true only when can_unbind is exactly 1, so 0 and 2 both give false.
     */
    public boolean isCanUnbind() {
        return can_unbind == 1;
    }

    @Override
    public String toString() {
        return "ThirdPartyPlatform{" +
                "plat_id='" + plat_id + '\'' +
                ", plat_name='" + plat_name + '\'' +
                ", plat_image='" + plat_image + '\'' +
                ", third_user_id='" + third_user_id + '\'' +
                ", can_unbind=" + can_unbind +
                '}';
    }
}
