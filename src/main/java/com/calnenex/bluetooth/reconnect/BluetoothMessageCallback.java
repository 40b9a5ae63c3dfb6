/*
 * Abstract BaseRecorder subclass whose implementers receive each incoming message string through
 * onMessage.
 */
package com.calnenex.bluetooth.reconnect;

import com.calnenex.common.BaseRecorder;

public abstract class BluetoothMessageCallback extends BaseRecorder
{
    public abstract void onMessage(String paramString);
}
