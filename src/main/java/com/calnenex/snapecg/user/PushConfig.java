package com.calnenex.snapecg.user;

/**
 * 个推配置文件
 */

public final class PushConfig {
	/**
	 * The permission that grants access to the messages provided by Getui Server.
	 */
	public static final class Permissions {
		/**
		 * Permission string for the Getui push service; the suffix is the application ID.
		 */
		public static final String GETUI_SERVICE = "getui.permission.GetuiService.com.mhealth365.snapecg.user";
	}
}
