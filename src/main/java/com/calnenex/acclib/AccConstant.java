/*
 * Defines three sensitivity presets for accelerometer motion detection. Each preset sets a window
 * length, a per-sample threshold and a minimum share of moving samples. A scale from raw counts to
 * g is also given.
 */
package com.calnenex.acclib;

public interface AccConstant {

	public enum ACC_SET_GROUP {
		LOW(1), MID(2), HIGH(3); // 从小到大

		public int accSecond = 1; // 检测的窗口大小，单位s
		public int accCheckValue = 10; // 单个三轴数据组的阈值，超过该值看作有效运动
		public int accMinMoveValue = 60; // 检测窗口超过该百分比，看作是发生运动，范围0~100

		final int nativeInt;

		/**
		 * Field initializers run before this body, so setAccSensibilityLevel overwrites the
		 * defaults above for every constant.
		 */
		private ACC_SET_GROUP(int value) {
			nativeInt = value;

			// 先特殊处理
			setAccSensibilityLevel();
		}

		public int getType() {
			return nativeInt;
		}

		void setAccSensibilityLevel() {
			switch (nativeInt) {
				case 3:
					accCheckValue = 10;
					accSecond = 1;
					accMinMoveValue = 15;

					break;
				case 2:
					accCheckValue = 15;
					accSecond = 2;
					accMinMoveValue = 20;

					break;
				case 1:
					accCheckValue = 20;
					accSecond = 3;
					accMinMoveValue = 20;

					break;
			}
		}
	}

	/**
	 * Used with MotionDetector.scaleCount, for example 256 counts × 0.0039 = 0.9984 g.
	 */
	public static final float ACC_SCALE = 0.0039f; //返回值到g的缩放系数(经验)
}
