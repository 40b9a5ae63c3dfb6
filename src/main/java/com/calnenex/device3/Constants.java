/*
 * Holds one shared constant, a buffer size of 2048, typed as short.
 */
package com.calnenex.device3;

public class Constants {
	static public final short BUFFER_SIZE = 2048;
}
