/*
 * Status callbacks that EcgPacketParser.decode raises while decoding sample frames.
 */
package com.calnenex.ecg.protocol;

/**
 * 应答帧可能含有的状态回调
 */
public interface ParserListener {
    void onLeadOff(boolean leadOff);
    void onPaceDetected(boolean paceDetected);
    void onDataComplete();
}
