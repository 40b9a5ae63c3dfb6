/*
 * Drives the current SDK device through fixed call sequences with 200 ms pauses between steps,
 * each guarded by isReady. turnOn and turnOff differ only in the setEnabled argument. readState
 * reports isActive as 1 or 0 when isEnabled holds, otherwise -1.
 */
package com.calnenex.device;

import com.calnenex.common.BaseRecorder;
import com.calnenex.sdk.SdkHelper;

public class DeviceControl {
	// 开机
	public boolean turnOn() {
		BaseRecorder controller = getController();
		if(controller.isReady()) {
			controller.isRecording();
			// An interrupted pause is printed, and the sequence goes on without waiting out the
			// rest.
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			controller.setEnabled(true);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			controller.isConnected();
			return true;
		}else {
			return false;
		}
	}

	// 关机
	public boolean turnOff() {
		BaseRecorder controller = getController();
		if(controller.isReady()) {
			controller.isRecording();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			controller.setEnabled(false);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			controller.isConnected();
			return true;
		}else {
			return false;
		}
	}

	// 获取开关机状态
	public int readState() {
		BaseRecorder controller = getController();
		if(controller.isReady()) {
			controller.isRecording();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Results: 1 for active, 0 for enabled but inactive, and -1 for not enabled or, below,
			// not ready.
			int isOn = -1;
			if(controller.isEnabled()) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				boolean isActivated = controller.isActive();
				isOn = isActivated ? 1 : 0;
			}else {
				isOn = -1;
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			controller.isConnected();
			return isOn;
		}else{
			return -1;
		}
	}

	/**
	 * Looked up on every call, so each method acts on whatever device the SdkHelper singleton
	 * holds at that moment.
	 */
	private BaseRecorder getController() {
		return SdkHelper.getInstance().getCurrentDevice();
	}
}
