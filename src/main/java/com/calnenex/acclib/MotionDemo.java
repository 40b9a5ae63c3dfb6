/*
 * Shows the detector call order: construct with a group, regroup, then add samples.
 */
package com.calnenex.acclib;

public class MotionDemo {

	MotionDemo() {
		MotionDetector detector = new MotionDetector(AccConstant.ACC_SET_GROUP.MID, 5);

		detector.setGroup(AccConstant.ACC_SET_GROUP.HIGH); // 重新设置组参数

		detector.addSample(1);
	}
}
