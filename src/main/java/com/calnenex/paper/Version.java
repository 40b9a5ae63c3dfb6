/*
 * Holds the library's version text as a single string constant.
 */
package com.calnenex.paper;

public class Version {
    public static final String VERSION = "20180109（1.2）";

}
