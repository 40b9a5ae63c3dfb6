/*
 * Packet format constants, with FORMAT_DEFAULT equal to FORMAT_ONE.
 */
package com.calnenex.file.io;

/**
 * Packet format flags.
 */
public interface FormatFlags {

    public final static byte FORMAT_ONE =       0x01;
    public final static byte FORMAT_TWO =       0x02;
    public final static byte FORMAT_THREE =       0x03;


    public final static byte FORMAT_DEFAULT =  FORMAT_ONE;
}
