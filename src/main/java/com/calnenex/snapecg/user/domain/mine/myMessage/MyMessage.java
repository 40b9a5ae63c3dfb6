/*
 * Holds one entry of a message list as seven public strings and lets Android pass it between
 * components as a Parcelable. writeToParcel writes the fields in a fixed order and the Parcel
 * constructor reads them back in that same order. CREATOR is what Android uses to rebuild single
 * instances and arrays.
 */
package com.calnenex.snapecg.user.domain.mine.myMessage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述 ：消息列表里的消息
 *
 */

public class MyMessage implements Parcelable {
    public String msg_id;
    public String msg_type;
    public String msg_image;
    public String msg_title;
    public String msg_bottom_describe;
    public String msg_right_describe;
    public String msg_extended_value;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg_id);
        dest.writeString(msg_type);
        dest.writeString(msg_image);
        dest.writeString(msg_title);
        dest.writeString(msg_bottom_describe);
        dest.writeString(msg_right_describe);
        dest.writeString(msg_extended_value);
    }

    public MyMessage() {
        super();
    }

    /**
     * Reads in exactly the order writeToParcel wrote, so adding or moving a field on only one side
     * would shift every later value into the wrong field.
     */
    protected MyMessage(Parcel in) {
        msg_id = in.readString();
        msg_type = in.readString();
        msg_image = in.readString();
        msg_title = in.readString();
        msg_bottom_describe = in.readString();
        msg_right_describe = in.readString();
        msg_extended_value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MyMessage> CREATOR = new Creator<MyMessage>() {
        @Override
        public MyMessage createFromParcel(Parcel source) {
            return new MyMessage(source);
        }

        @Override
        public MyMessage[] newArray(int size) {
            return new MyMessage[size];
        }
    };

}
