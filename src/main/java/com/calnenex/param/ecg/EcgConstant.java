/*
 * Defines device codes for ECG channel configurations and auxiliary data types, plus helpers that
 * expand raw channel samples into full lead sets. The ECG_TYPE enum ties each configuration to its
 * channel count and, through its type code used as an index into LEAD_TITLES, to the lead names.
 * The compute methods place the measured channels in the slots those titles name and fill the rest
 * with standard derived limb leads.
 */
package com.calnenex.param.ecg;

/**
 * @ClassName: EcgConstant
 * @Description: 心电参数设置类，支持的Type
 */
public class EcgConstant {
    /**
     * ECG_4 is 0x03 and ECG_8 is 0x02; these match ECG_TYPE.nativeInt, which indexes LEAD_TITLES,
     * so the order of the two must not change.
     */
    public static final byte ECG_1_CODE = 0x00;
    public static final byte ECG_3_CODE = 0x01;
    public static final byte ECG_4_CODE = 0x03;
    public static final byte ECG_8_CODE = 0x02;

    /******** 存储dataType(7,8,9,10,11)********/
    public static final byte DATA_CODE_7 = 0x07;
    public static final byte DATA_CODE_8 = 0x08;
    public static final byte DATA_CODE_9 = 0x09;
    public static final byte DATA_CODE_10 = 0x0A;
    public static final byte DATA_CODE_11 = 0x0B;

    /**
     * These values equal the nativeInt values of the matching BTA_DATA_TYPE constants.
     */
    public static final byte BAT_CODE = 0x03;// 数据类型电量
    public static final byte BAT_TEMP_CODE = 0x04;// 数据类型电量和温度数据
    public static final byte BAT_ACC_CODE = 0x05;// 数据类型电量和加速度计数据
    public static final byte BAT_TEMP_ACC_CODE = 0x06;// 数据类型温度电量和加速度计数据

    public static final int WINDOW_SIZE = 0x10;

    public static final short SAMPLE_RANGE = 2048;

    /**
     * 由八通道数据计算十二导联数据，III、aVR、aVL、aVF 以基线值为参考计算
     */
    public static short[] computeTwelveLeadsWithBaseline(short[] fourData, short baseLine) {
        // fourData needs at least 8 samples or indexing throws; differences are taken in int
        // relative to baseLine and shifted back before the short cast.
        short[] twelveData = new short[12];
        int channel1Data = fourData[0] - baseLine;
        int channel2Data = fourData[1] - baseLine;
        twelveData[0] = fourData[0];
        twelveData[1] = fourData[1];
        twelveData[6] = fourData[2];
        twelveData[7] = fourData[3];
        twelveData[8] = fourData[4];
        twelveData[9] = fourData[5];
        twelveData[10] = fourData[6];
        twelveData[11] = fourData[7];

        // III = II - I, aVR = -(I + II) / 2, aVL = I - II / 2, aVF = II - I / 2; with baseLine
        // 2048, I = 2148 and II = 2108 give offsets 100 and 60, so III = 2008 and aVR = 1968.
        twelveData[2] = (short) (channel2Data - channel1Data + baseLine);
        twelveData[3] = (short) (-(channel1Data + channel2Data) / 2 + baseLine);
        twelveData[4] = (short) (channel1Data - channel2Data / 2 + baseLine);
        twelveData[5] = (short) (channel2Data - channel1Data / 2 + baseLine);

        return twelveData;
    }

    /**
     * 由八通道数据计算十二导联数据，不做基线偏移
     */
    public static short[] computeTwelveLeads(short[] fourData) {
        short[] twelveData = new short[12];
        short channel1Data = fourData[0];
        short channel2Data = fourData[1];
        twelveData[0] = fourData[0];
        twelveData[1] = fourData[1];
        twelveData[6] = fourData[2];
        twelveData[7] = fourData[3];
        twelveData[8] = fourData[4];
        twelveData[9] = fourData[5];
        twelveData[10] = fourData[6];
        twelveData[11] = fourData[7];

        twelveData[2] = (short) (channel2Data - channel1Data);
        // Integer division truncates toward zero, so I = 1 and II = 2 give aVR = -1, not -2.
        twelveData[3] = (short) (-(channel1Data + channel2Data) / 2);
        twelveData[4] = (short) (channel1Data - channel2Data / 2);
        twelveData[5] = (short) (channel2Data - channel1Data / 2);

        return twelveData;
    }

    public static short[] computeEightLeads(short[] inputData) {
        // Maps 4 inputs to the 8-lead layout of LEAD_TITLES[3]: inputs 2 and 3 become V1 and V5 in
        // slots 6 and 7.
        short[] deviceData = new short[8];
        short channel1Data = inputData[0];
        short channel2Data = inputData[1];
        deviceData[0] = inputData[0];
        deviceData[1] = inputData[1];
        deviceData[6] = inputData[2];
        deviceData[7] = inputData[3];
        deviceData[2] = (short) (channel2Data - channel1Data);
        deviceData[3] = (short) (-(channel1Data + channel2Data) / 2);
        deviceData[4] = (short) (channel1Data - channel2Data / 2);
        deviceData[5] = (short) (channel2Data - channel1Data / 2);
        return deviceData;
    }

    /**
     * @ClassName: ECG_TYPE
     * @Description: 当前设备支持的心电参数
     */
    public enum ECG_TYPE {
        ECG_1(0), ECG_3(1), ECG_4(3), ECG_8(2),

        ;

        final int nativeInt;

        public int getType() {
            return nativeInt;
        }

        ECG_TYPE(int ni) {
            nativeInt = ni;
        }

        /**
         * Counts follow LEAD_TITLES lengths for the same type code: ECG_4 gives 8 and ECG_8 gives
         * 12.
         */
        public static int getChannelNum(ECG_TYPE ecg_type) {
            switch (ecg_type) {
                case ECG_1:
                    return 1;
                case ECG_3:
                    return 3;
                case ECG_4:
                    return 8;
                case ECG_8:
                    return 12;
                default:
                    return -1;
            }
        }

        /**
         * 根据心电类型获取导联名称
         */
        public static String[] getEcgTypeLeadTitle(ECG_TYPE ecg_type) {
            // Relies on LEAD_TITLES row order matching the type codes 0 to 3.
            return LEAD_TITLES[ecg_type.getType()];
        }

    }

    public enum BTA_DATA_TYPE {

        /**
         * NO uses -1 to represent the absence of auxiliary data; it has no matching byte constant.
         */
        NO(-1), BAT(3), BAT_TEMP(4), BAT_ACC(5), BAT_TEMP_ACC(6),;

        public final int nativeInt;

        BTA_DATA_TYPE(int ni) {
            nativeInt = ni;
        }
    }


    /**
     * Rows are indexed by ECG_TYPE code: 0 single lead, 1 three leads, 2 twelve leads, 3 eight
     * leads.
     */
    public static final String[][] LEAD_TITLES = new String[][]{{"ECG"}, {"II", "V1", "V5"}, {"I",
            "II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6"},
            {"I", "II", "III", "aVR", "aVL", "aVF", "V1", "V5"}
    };

}
