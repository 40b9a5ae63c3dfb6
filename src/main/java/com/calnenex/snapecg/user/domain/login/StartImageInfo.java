/*
 * Describes a start-page advertisement: the image link, the click-through link, how many seconds
 * it shows and whether it may be skipped. It passes between components as a Parcelable.
 * writeToParcel writes the two strings and then the two ints, and the Parcel constructor reads
 * them back in that same order.
 */
package com.calnenex.snapecg.user.domain.login;

import android.os.Parcel;
import android.os.Parcelable;

public class StartImageInfo implements Parcelable {

    public String image_url;//启动页广告图片链接
    public String link_url;//广告点击跳转链接
    /**
     * Zero when never set, since int fields default to zero.
     */
    public int duration;//显示时间长度（秒）
    public int can_skip;//是否允许跳过（1允许跳过，0不允许）

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image_url);
        dest.writeString(this.link_url);
        dest.writeInt(this.duration);
        dest.writeInt(this.can_skip);
    }

    public StartImageInfo() {
    }

    protected StartImageInfo(Parcel in) {
        this.image_url = in.readString();
        this.link_url = in.readString();
        this.duration = in.readInt();
        this.can_skip = in.readInt();
    }

    public static final Parcelable.Creator<StartImageInfo> CREATOR = new Parcelable.Creator<StartImageInfo>() {
        @Override
        public StartImageInfo createFromParcel(Parcel source) {
            return new StartImageInfo(source);
        }

        @Override
        public StartImageInfo[] newArray(int size) {
            return new StartImageInfo[size];
        }
    };
}
