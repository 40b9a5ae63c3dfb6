/*
 * Holds the user's profile, location, chat account and login token, all as strings, and passes
 * them between components as a Parcelable. writeToParcel writes all twenty-two instance fields in
 * declaration order, and the Parcel constructor reads them back in exactly that order. Because
 * every value is a string, swapping two lines on either side would not fail but would put values
 * into the wrong fields. clone returns a field-by-field copy of the object.
 */
package com.calnenex.snapecg.user.domain.login;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable, Cloneable {

    /**
     * Values stored in user_sex; they are strings, so compare them with equals rather than ==.
     */
    public static final String SEX_NONE = "0";//无
    public static final String SEX_MAN = "1";//男
    public static final String SEX_WOMAN = "2";//女

    public String user_id;//用户ID
    public String user_name;//用户呢称
    public String user_fullname;//用户真实名字
    public String user_image;//用户头像
    public String user_phone;//用户手机号码
    public String user_sex;//用户性别（0为无、1为男、2为女）
    public String user_age; //用户年龄
    public String user_mail;//用户邮箱
    public String user_cardno;//用户身份证号
    public String user_province_id;//省份ID
    public String user_province_name;//省份名称
    public String user_city_id;//城市ID
    public String user_city_name;//城市名称
    public String user_area_id;//地区ID
    public String user_area_name;//地区名称
    public String user_address;//用户地址
    public String user_huanxin_account;//环信账号
    public String user_huanxin_password;//环信密码
    public String user_family_phone;//家属电话号码
    public String user_token;//用户登录token
    public String is_set_password;//“1”为已设置过密码，“0”为未设置密码 //（重要，未设置密码则需弹出设置密码对话框，否则不弹出）。
    public String is_registered;//表示改手机号是否已被注册（0/1，用于手机密码找回前的确认）

    /**
     * Object.clone makes a shallow copy: the copy shares the same String references, which are
     * immutable, so reassigning a field on the copy leaves the original unchanged.
     */
    @Override
    public Object clone() {
        // Starts as this so that, if the clone call throws, the method returns the original object
        // rather than null.
        UserInfo userInfo = this;
        try {
            // Since the class implements Cloneable, Object.clone does not throw here; the catch is
            // there only because the checked exception must be handled.
            userInfo = (UserInfo) super.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order defines the layout in the Parcel, and the Parcel constructor below depends on it
     * field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.user_id);
        dest.writeString(this.user_name);
        dest.writeString(this.user_fullname);
        dest.writeString(this.user_image);
        dest.writeString(this.user_phone);
        dest.writeString(this.user_sex);
        dest.writeString(this.user_age);
        dest.writeString(this.user_mail);
        dest.writeString(this.user_cardno);
        dest.writeString(this.user_province_id);
        dest.writeString(this.user_province_name);
        dest.writeString(this.user_city_id);
        dest.writeString(this.user_city_name);
        dest.writeString(this.user_area_id);
        dest.writeString(this.user_area_name);
        dest.writeString(this.user_address);
        dest.writeString(this.user_huanxin_account);
        dest.writeString(this.user_huanxin_password);
        dest.writeString(this.user_family_phone);
        dest.writeString(this.user_token);
        dest.writeString(this.is_set_password);
        dest.writeString(this.is_registered);
    }

    public UserInfo() {
    }

    /**
     * Reads in the order writeToParcel wrote; reading in any other order would shift the fields
     * that follow.
     */
    protected UserInfo(Parcel in) {
        this.user_id = in.readString();
        this.user_name = in.readString();
        this.user_fullname = in.readString();
        this.user_image = in.readString();
        this.user_phone = in.readString();
        this.user_sex = in.readString();
        this.user_age = in.readString();
        this.user_mail = in.readString();
        this.user_cardno = in.readString();
        this.user_province_id = in.readString();
        this.user_province_name = in.readString();
        this.user_city_id = in.readString();
        this.user_city_name = in.readString();
        this.user_area_id = in.readString();
        this.user_area_name = in.readString();
        this.user_address = in.readString();
        this.user_huanxin_account = in.readString();
        this.user_huanxin_password = in.readString();
        this.user_family_phone = in.readString();
        this.user_token = in.readString();
        this.is_set_password = in.readString();
        this.is_registered = in.readString();
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
