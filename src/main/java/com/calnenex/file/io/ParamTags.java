/*
 * Holds the tag bytes that the parameter and measure codecs use, plus two lookup tables that map a
 * small index to a label. Tags 0 to 23, 32 to 34 and 36 are defined. All of them are bytes except
 * TAG_24, which is an int.
 */
package com.calnenex.file.io;

/**
 * Field tags used in tagged packets.
 */
public class ParamTags {

    public final static byte TAG_1 = 1;
    public final static byte TAG_2 = 2;
    public final static byte TAG_3 = 3;
    public final static byte TAG_4 = 4;
    public final static byte TAG_5 = 5;
    public final static byte TAG_6 = 6;
    public final static byte TAG_7 = 7;
    public final static byte TAG_8 = 8;
    public final static byte TAG_9 = 9;
    public final static byte TAG_10 = 10;
    public final static byte TAG_11 = 11;
    public final static byte TAG_12 = 12;
    public final static byte TAG_13 = 13;
    public final static byte TAG_14 = 14;
    public final static byte TAG_15 = 15;
    public final static byte TAG_16 = 16;
    public final static byte TAG_17 = 17;
    public final static byte TAG_18 = 18;
    public final static byte TAG_19 = 19;
    public final static byte TAG_20 = 20;
    public final static byte TAG_21 = 21;
    public final static byte TAG_22 = 22;
    public final static byte TAG_23 = 23;
    public final static byte TAG_0 = 0;
    /**
     * Declared as int while the other tags are bytes. Encoders pass it through writeByte and the
     * decoder matches it as a constant, so both ends use the value 24.
     */
    public final static int TAG_24 = 24;
    public final static byte TAG_32 = 32;
    public final static byte TAG_33 = 33;
    public final static byte TAG_34 = 34;
    public final static byte TAG_36 = 36;

    /**
     * Eight entries, which are valid at indexes 0 to 7.
     */
    static final String[] BEAT_CODES = {" ", "N", "V", "S", "L", "E", "T", "U"};
    /**
     * Seventeen labels, which are valid at indexes 0 to 16.
     */
    static final String[] BEAT_NAMES = {"不是联律", "单发室早", "室早成对", "室速", "室性二联律", "室性三联律", "单发室上早", "室上早成对", "室上速", "室上性二联律", "室上性三联律", "停搏", "房颤", "室颤", "心律不齐", "心动过速", "心动过缓"};

    /**
     * The assert only runs when assertions are enabled. Without it, an index out of range fails
     * with ArrayIndexOutOfBoundsException.
     */
    public static String getBeatCode(int chiffre) {
        assert chiffre >= 0 && chiffre <= 7;
        return BEAT_CODES[chiffre];
    }

    public static String getBeatName(int chiffre) {
        assert chiffre >= 0 && chiffre <= 16;
        return BEAT_NAMES[chiffre];
    }
}
