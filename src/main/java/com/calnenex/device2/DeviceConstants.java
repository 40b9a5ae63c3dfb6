/*
 * Shared integer constants: four state codes, where STATE_ECG_ACC's 0x03 equals STATE_ECG |
 * STATE_ACC, seven levels, a retry count, a response timeout and a baud rate.
 */
package com.calnenex.device2;

public interface DeviceConstants {
    int STATE_IDLE = 0x00;

    int STATE_ECG = 0x01;

    int STATE_ACC = 0x02;

    int STATE_ECG_ACC = 0x03;

    int LEVEL_1 = 0x01;
    int LEVEL_2 = 0x02;
    int LEVEL_3 = 0x03;
    int LEVEL_4 = 0x04;
    int LEVEL_5 = 0x05;
    int LEVEL_6 = 0x06;
    int LEVEL_7 = 0x07;

    int MAX_RETRIES = 3;

    int RESPONSE_TIMEOUT_MS = 5000;

    int BAUD_RATE = 115200;
}
