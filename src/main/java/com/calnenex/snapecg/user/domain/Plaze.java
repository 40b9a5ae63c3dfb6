/*
 * Holds an entry's id, image, name, amount, expiry time and isSent flag as public String fields
 * that start as "".
 */
package com.calnenex.snapecg.user.domain;

public class Plaze {

    public String plaze_id = "";
    public String plaze_image = "";
    public String plaze_name = "";
    public String active_amount = "";
    public String expire_time = "";
    /**
     * isSent is a String, not a boolean, and expire_time and isSent have no accessors, so they are
     * read and written through the fields.
     */
    public String isSent = "";
    
    
    public String getActive_amount() {
		return active_amount;
	}

	public void setActive_amount(String active_amount) {
		this.active_amount = active_amount;
	}

	public String getPlaze_id() {
        return plaze_id;
    }

    public void setPlaze_id(String plaze_id) {
        this.plaze_id = plaze_id;
    }

    public String getPlaze_image() {
        return plaze_image;
    }

    public void setPlaze_image(String plaze_image) {
        this.plaze_image = plaze_image;
    }

    public String getPlaze_name() {
        return plaze_name;
    }

    public void setPlaze_name(String plaze_name) {
        this.plaze_name = plaze_name;
    }

    /**
     * toString includes all six fields, including the two that have no accessors.
     */
    @Override
    public String toString() {
        return "Plaze{" +
                "plaze_id='" + plaze_id + '\'' +
                ", plaze_image='" + plaze_image + '\'' +
                ", plaze_name='" + plaze_name + '\'' +
                ", active_amount='" + active_amount + '\'' +
                ", expire_time='" + expire_time + '\'' +
                ", isSent='" + isSent + '\'' +
                '}';
    }
}
