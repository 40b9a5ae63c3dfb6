package com.calnenex.param.ecg;

/**
 * Version string of this module.
 */
public class VersionInfo {

	/**
	 * Fixed module version string.
	 */
	public final static String VERSION = "v1.3-20181105";
}
