/*
 * Carries the details of an available app update: version name and code, size, change text,
 * download address, a compatible version number and a forced-update flag. As a Parcelable,
 * writeToParcel and the Parcel constructor must keep the same field order, and the boolean travels
 * as a single byte.
 */
package com.calnenex.snapecg.user.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateApk implements Parcelable {

    private String version = "";                                                                                           //版本名称
    /**
     * Both int version numbers default to 0 when not set.
     */
    private int versionCode;                                                                                               //版本号
    private String versionSize = "";                                                                                       //版本大小
    private String versionContent = "";                                                                                    //版本更新内容
    private String versionURL = "";                                                                                        //下载网址
    private int compatibleVersion;                                                                                         //兼容版本
    private boolean isForcedUpdate = false;                                                                                //是否强制更新

    /**
     * Leaves the strings empty, both ints at 0 and the flag false.
     */
    public UpdateApk() {
    }

    /**
     * The field order here mirrors writeToParcel: a string, an int, three strings, an int, then a
     * byte. Any mismatch reads later values into the wrong fields.
     */
    protected UpdateApk(Parcel in) {
        version = in.readString();
        versionCode = in.readInt();
        versionSize = in.readString();
        versionContent = in.readString();
        versionURL = in.readString();
        compatibleVersion = in.readInt();
        // Any nonzero byte reads as true, while writeToParcel only ever writes 1 or 0.
        isForcedUpdate = in.readByte() != 0;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isForcedUpdate() {
        return isForcedUpdate;
    }

    public void setIsForcedUpdate(boolean isForcedUpdate) {
        this.isForcedUpdate = isForcedUpdate;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionSize() {
        return versionSize;
    }

    public void setVersionSize(String versionSize) {
        this.versionSize = versionSize;
    }

    public String getVersionContent() {
        return versionContent;
    }

    public void setVersionContent(String versionContent) {
        this.versionContent = versionContent;
    }

    public String getVersionURL() {
        return versionURL;
    }

    public void setVersionURL(String versionURL) {
        this.versionURL = versionURL;
    }

    public int getCompatibleVersion() {
        return compatibleVersion;
    }

    public void setCompatibleVersion(int compatibleVersion) {
        this.compatibleVersion = compatibleVersion;
    }

    /**
     * Lets Parcel-based APIs rebuild single instances and arrays of this type.
     */
    public static final Creator<UpdateApk> CREATOR = new Creator<UpdateApk>() {
        @Override
        public UpdateApk createFromParcel(Parcel in) {
            return new UpdateApk(in);
        }

        @Override
        public UpdateApk[] newArray(int size) {
            return new UpdateApk[size];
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
        dest.writeString(version);
        dest.writeInt(versionCode);
        dest.writeString(versionSize);
        dest.writeString(versionContent);
        dest.writeString(versionURL);
        dest.writeInt(compatibleVersion);
        // The flag is written as byte 1 or 0, and the constructor reads it back with a nonzero
        // test.
        dest.writeByte((byte) (isForcedUpdate ? 1 : 0));
    }
}
