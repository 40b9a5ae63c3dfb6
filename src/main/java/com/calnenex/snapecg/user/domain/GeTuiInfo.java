/*
 * Holds the content of a GeTui message in six String fields, with getters and setters. It can be
 * passed through a Parcel: writeToParcel and GeTuiInfo(Parcel) handle the fields in the same
 * order, and GeTui reads it back through CREATOR.
 */
package com.calnenex.snapecg.user.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class GeTuiInfo implements Parcelable {

    /**
     * Every field starts as "" so a new instance has no nulls. A setter given null, or a null read
     * from a Parcel, can still leave a field null.
     */
    private String node_time = "";
    private String contentTitle = "";
    private String contentText = "";
    private String recordId = "";
    private String URL = "";
    private String contentDetail = "";

    public GeTuiInfo() {
    }

    public String getNode_time() {
        return node_time;
    }

    public void setNode_time(String node_time) {
        this.node_time = node_time;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getURL() {
        return URL;
    }

    /**
     * The field is named URL and the parameter url, so the this. qualifier is not what keeps them
     * apart; either way the value goes into URL.
     */
    public void setURL(String url) {
        this.URL = url;
    }

    public String getContentDetail() {
        return contentDetail;
    }

    public void setContentDetail(String contentDetail) {
        this.contentDetail = contentDetail;
    }

    /**
     * Lists all six fields, and GeTui.toString includes this text for its info field.
     */
    @Override
    public String toString() {
        return "GeTuiInfo{" +
                "node_time='" + node_time + '\'' +
                ", contentTitle='" + contentTitle + '\'' +
                ", contentText='" + contentText + '\'' +
                ", recordId='" + recordId + '\'' +
                ", URL='" + URL + '\'' +
                ", contentDetail='" + contentDetail + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must also be read at the same position in GeTuiInfo(Parcel), or
        // every later field is read into the wrong place.
        dest.writeString(this.node_time);
        dest.writeString(this.contentTitle);
        dest.writeString(this.contentText);
        dest.writeString(this.recordId);
        dest.writeString(this.URL);
        dest.writeString(this.contentDetail);
    }

    protected GeTuiInfo(Parcel in) {
        this.node_time = in.readString();
        this.contentTitle = in.readString();
        this.contentText = in.readString();
        this.recordId = in.readString();
        this.URL = in.readString();
        this.contentDetail = in.readString();
    }

    /**
     * GeTui.readParcelable finds and calls this CREATOR to rebuild the payload.
     */
    public static final Creator<GeTuiInfo> CREATOR = new Creator<GeTuiInfo>() {
        @Override
        public GeTuiInfo createFromParcel(Parcel source) {
            return new GeTuiInfo(source);
        }

        @Override
        public GeTuiInfo[] newArray(int size) {
            return new GeTuiInfo[size];
        }
    };
}
