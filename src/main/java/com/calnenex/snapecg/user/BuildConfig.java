package com.calnenex.snapecg.user;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.calnenex.snapecg.user";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "";
	public static final int VERSION_CODE = 832;
	public static final String VERSION_NAME = "2.7.0";
	public static final boolean IS_INTERNAL = false;
	public static final boolean IS_BETA = false;
}
