package com.calnenex.file;

/**
 * String keys naming the kinds of file a recording is stored as.
 */
public interface FileTypeNames {
	String TREND = "trend";
	String MAIN = "main";
	String RR = "rr";

}
