/*
 * Holds an HTTP status code and body text, and toString prints both on one line.
 */
package com.calnenex.snapecg.user.http;

public class Response {

    public String responseString;
    public int responseCode;

    @Override
    public String toString(){
        return  "[Response responseCode:"+responseCode+
                ",responseString:"+ responseString +"]";
    }

}
