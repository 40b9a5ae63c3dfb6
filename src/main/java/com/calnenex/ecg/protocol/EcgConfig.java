/*
 * Turns a six-element header from the device into configuration fields. parseHeader clears the
 * flags and then lets applyEcgType set the lead count, lead names, mode and flag groups from the
 * type code in element 0. It then converts elements 1 to 3 through the static lookup tables into
 * the sample rate, resolution, channel pair and gain. The display code in element 4 may override
 * the mode and several flags, and element 5 is stored raw. The static tables use no instance state
 * and signal an unknown code with 0 or null, which parseHeader treats as a failure only for the
 * rate and the resolution.
 */
package com.calnenex.ecg.protocol;

import android.util.Log;

/**
 * 配置信息
 */
public class EcgConfig {

    static final byte TYPE_1LEAD_CODE = 0;//单导型号
    static final byte TYPE_3LEAD_CODE = 1;//3导型号
    /**
     * sampleRateFromCode, bandwidthFromCode and gainFromCode all match 127, but only
     * sampleRateFromCode returns it unchanged; the other two map it to 0.
     */
    static final byte NO_VALUE = 127;

    static final byte GAIN_CODE_0 = 0;//增益档位
    static final byte GAIN_CODE_1 = 1;//增益档位
    static final byte GAIN_CODE_2 = 2;//增益档位
    static final byte GAIN_CODE_3 = 3;//增益档位

    static final byte RATE_CODE_0 = 0;//采样率档位
    static final byte RATE_CODE_1 = 1;//采样率档位
    static final byte RATE_CODE_2 = 2;//采样率档位
    static final byte RATE_CODE_3 = 3;//采样率档位
    static final byte RATE_CODE_4 = 4;//采样率档位
    static final byte RATE_CODE_5 = 5;//采样率档位
    static final byte RATE_CODE_6 = 6;//采样率档位
    static final byte RATE_CODE_7 = 7;//采样率档位
    static final byte RATE_CODE_8 = 8;//采样率档位
    static final byte RATE_CODE_9 = 9;//采样率档位
    static final byte RATE_CODE_10 = 10;//采样率档位

    static final byte FILTER_CODE_0 = 0;
    static final byte FILTER_CODE_1 = 1;
    static final byte FILTER_CODE_2 = 2;
    static final byte FILTER_CODE_3 = 3;
    static final byte FILTER_CODE_4 = 4;
    static final byte FILTER_CODE_5 = 5;

    static final byte LEAD_CODE_0 = 0;
    static final byte LEAD_CODE_1 = 1;
    static final byte LEAD_CODE_2 = 2;
    static final byte LEAD_CODE_3 = 3;

    static final byte DISPLAY_CODE_0 = 0;
    static final byte DISPLAY_CODE_1 = 1;
    static final byte DISPLAY_CODE_2 = 2;
    static final byte DISPLAY_CODE_3 = 3;

    /**
     * This is the largest value a four-bit field can hold, and channelsFromCode maps it to the
     * pair {0, 0} instead of null.
     */
    static final byte NO_VALUE_15 = 15;

    public int ecgType                  = 0;
    /**
     * applyEcgType sets this to 1, 3, 8 or 12 depending on the type, and it is then forced to 1
     * when the display code is 0 or 2. It can differ from leadCount: type 2 gives mode 12 with
     * eight leads.
     */
    public int mode                     = 0;
    public int leadCount                = 0;
    /**
     * Each recognized type points this at a new array. It stays null until the first recognized
     * header, and resetState does not clear it.
     */
    public String[] leadNames           = null;

    public boolean useSpecialLayout     = false;

    public int sampleRate               = 0;//采样率
    public int gain                     = 0;//增益
    /**
     * Holds the bandwidthFromCode result, so it is 200, 250, 400 or 500 after a successful parse.
     */
    public int resolution               = 0;//分辨率
    /**
     * channelHigh gets the second entry of the channelsFromCode pair and channelLow gets the
     * first; both are 0 when the code has no pair.
     */
    public int channelHigh              = 0;//通道分辨率
    public int channelLow               = 0;//通道分辨率

    public int modeCode                 = 0;
    public int paramCode                = 0;
    public boolean flagA                = false;
    public boolean flagB                = false;
    public boolean flagC                = false;
    /**
     * Every recognized type sets this true through setLeadLayout, and display codes 0 and 2 set it
     * again.
     */
    public boolean configured           = false;
    public boolean flagD                = false;
    public boolean flagE                = false;
    public boolean flagF                = false;
    public boolean flagG                = false;
    public boolean flagH                = false;
    public boolean flagI                = false;
    public boolean flagJ                = false;
    /**
     * Mirrors the return value of the last parseHeader call. It is true only when the type, rate
     * and resolution codes were all recognized.
     */
    public boolean valid                = false;

    /**
     * Leaves leadCount, leadNames, useSpecialLayout, gain, modeCode, paramCode and flagJ
     * untouched, so a parse that fails early keeps their values from the previous header.
     */
    private void resetState() {
        this.ecgType = 0;
        this.mode = 0;
        this.sampleRate = 0;
        this.resolution = 0;
        this.channelHigh = 0;
        this.channelLow = 0;
        this.flagA = false;
        this.flagB = false;
        this.flagC = false;
        this.configured = false;
        this.flagD = false;
        this.flagE = false;
        this.flagF = false;
        this.flagG = false;
        this.flagI = false;
        this.flagH = false;
        this.valid = false;
    }

    /**
     * Requires at least six elements; a shorter array throws ArrayIndexOutOfBoundsException.
     * Example {1, 3, 2, 0x12, 0, 7}: type 1 gives the leads I, II and V5 with flagE true. Rate
     * code 3 gives 256 and bandwidth code 2 gives 400. 0x12 has low nibble 2, so channelLow is 32
     * and channelHigh is 256, and its bit 4 is set, so gain is 25. Display code 0 then sets mode
     * 1, paramCode becomes 7, and true is returned.
     */
    public boolean parseHeader(short[] rawValue) {
        resetState();
        int type = rawValue[0];
        boolean recognized = applyEcgType(type);
        if (recognized) {
            ecgType = type;
        } else {
            valid = false;
            Log.d(getClass().getSimpleName(), "---init---unknown ecgType:" + recognized);
            return valid;
        }

        // Rate code 127 returns 127, which is non-zero and so is accepted as the sample rate. Any
        // other code outside 0 to 5 returns 0 and ends the parse.
        int freq = sampleRateFromCode(rawValue[1]);
        if(freq == 0){
            valid = false;
            return valid;
        } else {
            sampleRate = freq;
        }

        int resolu = bandwidthFromCode(rawValue[2]);
        if(resolu == 0){
            valid = false;
            return valid;
        } else {
            resolution = resolu;
        }

        // Only the low nibble of element 3 chooses the channel pair, while bit 4 of the same
        // element carries the gain code. Codes 4 to 14 have no pair, so both channel fields become
        // 0 without failing the parse.
        int channel = EcgPacketUtil.lowNibble(rawValue[3]);
        int[] channels = channelsFromCode(channel);
        int chFirst = channels !=null ? channels[0] : 0;
        int chSecond = channels !=null ? channels[1] : 0;
        channelHigh = chSecond;
        channelLow = chFirst;

        // flagE here is the value applyEcgType chose for this type. The display-code switch runs
        // later, so any change it makes to flagE does not affect this gain.
        if(flagE){
            // extractBit4 yields 0 or 1, so gain is 50 or 25; types whose flagE is false get 0.
            int gainCode = EcgPacketUtil.extractBit4(rawValue[3]);
            gain = gainFromCode(gainCode);
        }else {
            gain = 0;
        }

        //display mode, only use 00 and 02 mode, not 01,03
        int modeCode = rawValue[4];
        // Only display codes 0 and 2 change anything, and both force mode 1. Code 0 turns on
        // flagE, flagF, flagA and flagB, while code 2 turns those off and sets flagC. Any other
        // code keeps the values from applyEcgType, and flagH and flagI are never touched here.
        switch (modeCode){
            case 0:
                mode = 1;
                configured = true;
                flagD = false;
                flagE = true;
                flagF = true;
                flagG = false;
                flagA = true;
                flagB = true;
                flagC = false;
                break;
            case 2:
                mode = 1;
                configured = true;
                flagD = false;
                flagE = false;
                flagF = false;
                flagG = false;
                flagA = false;
                flagB = false;
                flagC = true;
                break;
        }
        // Stored whether or not the switch matched the code.
        this.modeCode = modeCode;

        paramCode = rawValue[5];
        valid = true;
        return valid;
    }

    /**
     * Recognizes type codes 0 to 10, each of which fixes the mode, lead count, lead names, layout
     * and every flag group except flagJ; any other code returns false and changes nothing. Types
     * 3, 5 and 6 share one setting, as do types 4 and 8. Types 3, 5, 6 and 10 clear flagE, so
     * parseHeader gives them gain 0.
     */
    private boolean applyEcgType(int ecgType){
        switch (ecgType){
            case 0:
                setLeads(1,
                        1,
                        new String[]{"Ecg"});
                setFilterFlags(true, true, false);
                setDisplayFlags(false, true);
                setExtraFlags(true, false, false, false);
                break;
            case 1:
                setLeads(3,
                        3,
                        new String[]{"I","II","V5"});
                setFilterFlags(true, true, false);
                setDisplayFlags(false, true);
                setExtraFlags(true, false, false, false);
                break;
            case 2:
                setLeads(12,
                        8,
                        new String[]{"I", "II", "V1", "V2", "V3", "V4", "V5", "V6"});
                setFilterFlags(true, true, false);
                setDisplayFlags(false,true);
                setExtraFlags(true, false, false, false);
                break;
            case 3:
                setLeads(1,
                        1,
                        new String[]{"ECG"});
                setFilterFlags(false, false, true);
                setDisplayFlags(false,false);
                setExtraFlags(false, false, false, false);
                break;
            // Types 4, 7 and 8 are the only ones with useSpecialLayout true, and each has a mode
            // larger than its lead count.
            case 4:
                setLeadLayout(8,
                        4,
                        new String[]{"I","II","V1","V5"}, true);
                setFilterFlags(true, true, false);
                setDisplayFlags(false, true);
                setExtraFlags(true, true, false, true);
                break;
            case 5:
                setLeads(1,
                        1,
                        new String[]{"ECG"});
                setFilterFlags(false, false, true);
                setDisplayFlags(false,false);
                setExtraFlags(false, false, false, false);
                break;
            case 6:
                setLeads(1,
                        1,
                        new String[]{"ECG"});
                setFilterFlags(false, false, true);
                setDisplayFlags(false,false);
                setExtraFlags(false, false, false, false);
                break;
            case 7:
                setLeadLayout(3,
                        2,
                        new String[]{"I","II"}, true);
                setFilterFlags(true, true, false);
                setDisplayFlags(false, true);
                setExtraFlags(true, true, false, true);
                break;
            case 8:
                setLeadLayout(8,
                        4,
                        new String[]{"I","II","V1","V5"}, true);
                setFilterFlags(true,true, false);
                setDisplayFlags(false,true);
                setExtraFlags(true, true,false, true);
                break;
            case 9:
                setLeads(12,
                        8,
                        new String[]{"I", "II", "V1", "V2", "V3", "V4", "V5", "V6"});
                setFilterFlags(true, true,false);
                setDisplayFlags(false,true);
                setExtraFlags(true, true,false, true);
                break;
            case 10:
                setLeads(1,
                        1,
                        new String[]{"ECG"});
                setFilterFlags(true, true, false);
                setDisplayFlags(false, false);
                setExtraFlags(true, false, false, false);
                break;
            default: //no valid ecg type
                return false;
        }
        return true;
    }

    private void setLeads(int mode, int leadCount, String[] leadNames) {
        setLeadLayout(mode,leadCount,leadNames,false);
    }

    /**
     * Also sets configured to true, so any recognized type is already configured before the
     * display code is read.
     */
    private void setLeadLayout(int mode, int leadCount, String[] leadNames, boolean useSpecialLayout){
        configured = true;
        this.mode = mode;
        this.leadCount = leadCount;
        this.leadNames = leadNames;
        this.useSpecialLayout = useSpecialLayout;
    }

    private void setFilterFlags(boolean flagA, boolean flagB, boolean flagC){
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;
    }

    private void setDisplayFlags(boolean flagD, boolean flagE){
        this.flagD = flagD;
        this.flagE = flagE;
    }

    /**
     * The third argument sets flagI and the fourth sets flagH, which is not the order in which the
     * fields are declared.
     */
    private void setExtraFlags(boolean flagF, boolean flagG, boolean flagI, boolean flagH){
        this.flagF = flagF;
        this.flagG = flagG;
        this.flagI = flagI;
        this.flagH = flagH;
    }


    /**
     * Returns a new {first, second} pair for codes 0 to 3, and {0, 0} for 15; for example, code 1
     * gives {16, 256}. Any other code returns null, which callers must check as parseHeader does.
     */
    public static int[] channelsFromCode(int code){
        int[] channels = null;
        switch (code){
            case 0:
                channels = new int[]{8,256};
                break;
            case 1:
                channels = new int[]{16,256};
                break;
            case 2:
                channels = new int[]{32,256};
                break;
            case 3:
                channels = new int[]{1024, 2048};
                break;
            case NO_VALUE_15:
                channels = new int[]{0,0};
                break;
            default:
        }
        return channels;
    }

    /**
     * Codes 0 to 5 map to 100, 128, 200, 256, 500 and 512, and code 127 returns 127. Every other
     * code returns 0, including RATE_CODE_6 to RATE_CODE_10.
     */
    public static int sampleRateFromCode(int code){
        int rate = 0;
        switch(code) {
            case RATE_CODE_0:
                rate = 100;
                break;
            case RATE_CODE_1:
                rate = 128;
                break;
            case RATE_CODE_2:
                rate = 200;
                break;
            case RATE_CODE_3:
                rate = 256;
                break;
            case RATE_CODE_4:
                rate = 500;
                break;
            case RATE_CODE_5:
                rate = 512;
                break;
            case NO_VALUE:
                rate = NO_VALUE;
                break;
            default:
                rate = 0;
        }
        return rate;
    }

    /**
     * Maps codes 0 to 3 to 200, 250, 400 and 500. Code 127 and any other code return 0, which
     * parseHeader treats as an invalid header.
     */
    public static int bandwidthFromCode(int code){
        switch (code){
            case 0:
                return 200;
            case 1:
                return 250;
            case 2:
                return 400;
            case 3:
                return 500;
            case NO_VALUE:
            default:
                return 0;
        }
    }

    /**
     * Code 0 gives 50 and code 1 gives 25; codes 2, 3, 127 and anything else give 0. parseHeader
     * only passes 0 or 1, taken from a single bit.
     */
    public static int gainFromCode(int code){
        int base = 0;
        switch(code) {
            case GAIN_CODE_0:
                base = 50;
                break;
            case GAIN_CODE_1:
                base = 25;
                break;
            case GAIN_CODE_2:
            case GAIN_CODE_3:
            case NO_VALUE:
            default:
                base = 0;
        }
        return base;
    }
}
