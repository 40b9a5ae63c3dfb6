/*
 * Drives a Bluetooth reconnect cycle as a three-state machine (idle, connecting, connected) fed by
 * socket events from BluetoothSocketStateListener. startConnect moves idle to connecting and makes
 * the first attempt. Each later onConnectionLost or onConnectFailed calls tryConnect again, which
 * counts the attempt and posts ReconnectCallback.onTry on the main-thread handler. A
 * once-per-second checkRunnable reports progress and fails the cycle once timeoutSeconds have
 * elapsed. onConnected ends the cycle as connected, while stopConnect, a timeout or running out of
 * tries returns to idle; both end paths return early when already idle, so an idle reconnector
 * reports no further end events.
 */
package com.calnenex.bluetooth.reconnect;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calnenex.bluetooth.BluetoothSocketStateListener;

public class BluetoothReconnector implements BluetoothSocketStateListener
{
    public static final int DEFAULT_TRY_COUNT = 3;
    public static final int DEFAULT_TIMEOUT_SECONDS = 3;
    private final static int STATE_IDLE = 0;
    private final static int STATE_CONNECTING = 1;
    private final static int STATE_CONNECTED = 2;
    /**
     * Bound to the main looper, so onTry, onProgress and the timeout check all run on the main
     * thread.
     */
    private Handler	handler;
    private int state=STATE_IDLE;
    private int tryCount = 0;
    private int tryCountMax = DEFAULT_TRY_COUNT;
    /**
     * Wall-clock start of the current cycle; 0 means no cycle timer is armed, and a pending
     * timeout check exits when it sees 0.
     */
    private long startTime = 0;
    private int timeoutSeconds = DEFAULT_TIMEOUT_SECONDS;
    private ReconnectCallback callback;
    /**
     * Guards the state changes made by startConnect, stopConnect and the timeout check.
     */
    private Object lock = new Object();

    /**
     * 0 selects the branch in tryConnect where only timeoutSeconds ends a cycle.
     */
    public void setTryCountMax(int max){tryCountMax = max;}

    public void setTimeoutSeconds(int seconds){
        timeoutSeconds = seconds;
    }

    public BluetoothReconnector(ReconnectCallback cb){
        callback = cb;
        handler = new Handler(Looper.getMainLooper());
    }

    public int getState(){return state;}
    public boolean isConnected()
    {
        return state==STATE_CONNECTED;
    }


    /**
     * 尝试重连
     */
    public void startConnect()
    {
        Log.d("BluetoothReconnect", "---startConnect---state:" + state);
        synchronized (lock)
        {
            // Only an idle reconnector starts a cycle; calls while connecting or connected are
            // ignored.
            if(state == STATE_IDLE){
                state = STATE_CONNECTING;
                tryConnect();
            }
        }
    }

    public void stopConnect(){
        Log.d("BluetoothReconnect","---stopConnect---state:"+state);
        synchronized (lock)
        {
            // Connecting and connected both end as onFinished(false) and a return to idle.
            if(state>STATE_IDLE)
            {
                onConnectFinished(false);
            }
        }
    }
    /**
     * Called on each loss or error. A call while idle returns at once; otherwise the first call
     * arms the once-per-second timeout check.
     */
    private void tryConnect()
    {
        int timeNext = 1000;
        if(state == STATE_IDLE){
            return;
        }
        if(startTime == 0)
        {
            startTime = System.currentTimeMillis();
            handler.postDelayed(checkRunnable, timeNext);
        }
        Log.d("BluetoothReconnect","---tryConnect in---"+"state:"+state+",tryCount:"+tryCount+",tryCountMax:"+tryCountMax);
        // Elapsed seconds since the cycle began, e.g. 2500 ms gives 2.5, compared against
        // timeoutSeconds.
        float pastSeconds = (System.currentTimeMillis()-startTime)/1000.0f;
        if(tryCountMax == 0)
        {
            if (pastSeconds >= timeoutSeconds)
            {
                onConnectFailed();
            }
            else
            {
                ++tryCount;
                // Coming back from connected (a loss after success) switches to connecting and
                // fires onTry at once; within an ongoing cycle onTry waits the default 1000 ms.
                if (state != STATE_CONNECTING)
                {
                    state = STATE_CONNECTING;
                    timeNext = 0;
                }
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The runnable reads tryCount and state when it runs, not when posted, and
                        // skips onTry if the cycle has ended in the meantime.
                        ReconnectCallback cb = callback;
                        if (cb != null && state == STATE_CONNECTING)
                        {
                            cb.onTry(tryCount, tryCountMax);
                        }
                    }
                }, timeNext);
            }
        }
        else
        {
            // Attempts pass while tryCount is 0 through tryCountMax: with 3, the calls with
            // tryCount 0..3 post onTry for 1..4 and the next call fails, unless the timeout is
            // reached first.
            if(tryCount <= tryCountMax && pastSeconds<timeoutSeconds)
            {
                ++tryCount;
                if (state != STATE_CONNECTING)
                {
                    state = STATE_CONNECTING;
                    timeNext = 0;
                }
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ReconnectCallback cb = callback;
                        if (cb != null && state == STATE_CONNECTING)
                        {
                            cb.onTry(tryCount, tryCountMax);
                        }
                    }
                }, timeNext);
            }
            else
            {
                onConnectFailed();
            }
        }
        Log.d("BluetoothReconnect","---tryConnect out---"+"state:"+state+",tryCount:"+tryCount+",tryCountMax:"+tryCountMax+",pastSeconds:"+pastSeconds);
    }

    Runnable checkRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(startTime == 0)
            {
                return;
            }
            Log.d("BluetoothReconnect","---runcheck---"+"state:"+state);
            synchronized (lock)
            {
                // Only a connecting cycle is checked; in any other state the chain stops because
                // nothing is reposted.
                if(state == STATE_CONNECTING)
                {
                    float pastSeconds = (System.currentTimeMillis()-startTime)/1000.0f;
                    Log.d("BluetoothReconnect","---runcheck---"+"pastSeconds:"+pastSeconds);
                    if (pastSeconds >= timeoutSeconds)
                    {
                        onConnectFailed();
                    }
                    else
                    {
                        if(callback != null){
                            // pastSeconds is truncated, e.g. 1.9 s is reported as 1.
                            callback.onProgress((int)pastSeconds, timeoutSeconds);
                        }
                        handler.postDelayed(checkRunnable, 1000);
                    }
                }
            }
        }
    };

    private void onConnectFinished(boolean ok)
    {
        if (state == STATE_IDLE)
        {
            return;
        }
        Log.d("BluetoothReconnect", "---connectFinished---" + "isok:" + ok+",state:"+state);
        // Clearing startTime also makes any pending timeout check exit without reposting.
        tryCount = 0;
        startTime=0;
        if (ok)
        {
            state = STATE_CONNECTED;
        }
        else
        {
            state = STATE_IDLE;
        }
        if (callback != null)
        {
            callback.onFinished(ok);
        }
    }

    private void onConnectFailed()
    {
        // Returning when idle keeps a stopped or already failed cycle from producing a second
        // onFailed.
        if (state == STATE_IDLE)
        {
            return;
        }
        Log.d("BluetoothReconnect", "---connectFailed---" + "state:" + state);
        tryCount = 0;
        startTime=0;
        state = STATE_IDLE;
        if (callback != null)
        {
            callback.onFailed();
        }
    }

    public void disconnect(){
        stopConnect();
    }

    @Override
    public void onConnectionLost() {
        Log.d("BluetoothReconnect", "---lostConnect---");
        tryConnect();
    }

    @Override
    public void onDataSent(byte[] bytes, int count) {

    }

    @Override
    public void onConnected(BluetoothDevice device) {
        Log.d("BluetoothReconnect","---connected---:"+device);
        onConnectFinished(true);
    }

    @Override
    public void onConnectFailed(BluetoothSocketStateListener.BT_CONNECT_FAILED_ERROR error)
    {
        Log.d("BluetoothReconnect", "---connectFailed---error:" + error);
        tryConnect();
    }

    @Override
    public void onDataReceived(byte[] data, int count) {

    }

    @Override
    public void onStateChanged(int status) {

    }

    /**
     * onTry and onProgress arrive on the main thread; onFinished and onFailed arrive on whichever
     * thread ended the cycle.
     */
    public interface ReconnectCallback
    {
         void onTry(int tryCount, int tryCountMax);
         void onFinished(boolean success);
         void onFailed();
         void onProgress(int pastSeconds, int timeoutSeconds);
    }

}
