/*
 * Push message with a status code, a time string and an optional GeTuiInfo payload. It can be
 * passed through a Parcel, which writes time, status and then info, and reads them back in that
 * same order.
 */
package com.calnenex.snapecg.user.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class GeTui implements Parcelable {

    /**
     * The first two codes are negative and the rest run from 4 to 8. A new instance starts at
     * STATUS_START_APP.
     */
    public static final int STATUS_ANOTHER_DEVICE = -1;
    public static final int STATUS_UPLOAD_LOGS = -2;
    public static final int STATUS_START_APP = 4;
    public static final int STATUS_TEXT = 5;
    public static final int STATUS_URL = 6;
    public static final int STATUS_REPLY = 7;
    public static final int STATUS_ADD_FRIEND = 8;

    private int status = STATUS_START_APP;
    private String time = "";

    /**
     * Starts null. writeParcelable and readParcelable both carry a null value, so a message
     * without info survives the round trip.
     */
    private GeTuiInfo info;

    public GeTui() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public GeTuiInfo getInfo() {
        return info;
    }

    public void setInfo(GeTuiInfo info) {
        this.info = info;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "GeTui{" +
                "time='" + time + '\'' +
                ", status=" + status +
                ", info=" + info +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(time);
        dest.writeInt(status);
        // flags are passed through to the nested payload so it is written with the same flags as
        // this object.
        dest.writeParcelable(info, flags);
    }

    protected GeTui(Parcel in) {
        time = in.readString();
        status = in.readInt();
        // The class loader lets Parcel find GeTuiInfo's CREATOR when it rebuilds the nested
        // payload.
        info = in.readParcelable(GeTuiInfo.class.getClassLoader());
    }

    public static final Creator<GeTui> CREATOR = new Creator<GeTui>() {

        @Override
        public GeTui createFromParcel(Parcel source) {

            return new GeTui(source);
        }

        @Override
        public GeTui[] newArray(int size) {

            return new GeTui[size];
        }
    };
}
