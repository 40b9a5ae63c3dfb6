/*
 * Record-file constants: an extension, a type tag, a short marker equal to Short.MIN_VALUE, and a
 * version number.
 */
package com.calnenex.file;

public interface FileConstants {
	 
	public static final String RR_EXTENSION = ".rr";
	public static final String RR_TYPE = "RR";
	public static final short NO_VALUE = -32768;
	public static final int CURRENT_VERSION = 2;
	 
}
