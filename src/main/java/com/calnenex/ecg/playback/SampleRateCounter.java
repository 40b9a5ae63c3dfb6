/*
 * Turns the wall time since the previous call into whole samples due at a rate, carrying fractions
 * forward; at 200 Hz, two 23 ms gaps give 4, then 5.
 */
package com.calnenex.ecg.playback;

public class SampleRateCounter {

    long lastTimeMs=0;
    float fractional =0;

    public int countSamples(int rate){
        long currentTimeMillis = System.currentTimeMillis();
        if(lastTimeMs ==0){
            lastTimeMs =currentTimeMillis;
        }

        float fct = (currentTimeMillis - lastTimeMs)/1000.0f* rate;
        int count =(int)fct;
        float fraction = fct -count;

        fractional +=fraction;
        if(((int)fractional)>0){
            count +=(int)fractional;
            fractional -=(int)fractional;
        }
        lastTimeMs =currentTimeMillis;
        return count;
    }

}
