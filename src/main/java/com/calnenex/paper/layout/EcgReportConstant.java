/*
 * Holds the report-type codes, lead title rows and lead spacings used by the ECG layouts, plus
 * static helpers that compute derived limb leads from measured samples. Each ECG_REPORT_TYPE
 * carries a code from 0 to 3 that indexes LEAD_TITLES. Each derive method fills its output array
 * in the same order as the matching title row.
 */
package com.calnenex.paper.layout;

public class EcgReportConstant {
    // 波形报告类型
    public enum ECG_REPORT_TYPE {
        ECG_1(REPORT_TYPE_1), //1路 ECG
        ECG_3(REPORT_TYPE_3), //7路Lead I,II,III,aVR,aVL,aVF,V1
        ECG_4(REPORT_TYPE_4), //8路Lead I,II,III,aVR,aVL,aVF,V1,V5
        ECG_8(REPORT_TYPE_8); //12路Lead I,II,III,aVR,aVL,aVF,V1,V2,V3,V4,V5,V6

        /**
         * Row index into LEAD_TITLES; getEcgTypeLeadTitle relies on codes 0–3 matching the row
         * order.
         */
        final int nativeInt;

        private ECG_REPORT_TYPE(int value) {
            this.nativeInt = value;
        }

        public int getType() {
            return this.nativeInt;
        }

        /**
         * Counts equal the lengths of the matching LEAD_TITLES rows; a null argument throws
         * NullPointerException at the switch, so -1 is returned for no constant.
         */
        public static int getChannelNum(ECG_REPORT_TYPE t) {
            switch (t) {
                case ECG_1:
                    return 1;
                case ECG_3:
                    return 7;
                case ECG_4:
                    return 8;
                case ECG_8:
                    return 12;
                default:
                    return -1;
            }
        }

        public static String[] getEcgTypeLeadTitle(ECG_REPORT_TYPE t) {
            return LEAD_TITLES[t.getType()];
        }


    }

    /**
     * Stored as bytes and widened to int by the enum constructor; each code is the LEAD_TITLES row
     * for its type.
     */
    public static final byte REPORT_TYPE_1 = 0x0;  //1 lead
    public static final byte REPORT_TYPE_3 = 0x1;  //7 lead
    public static final byte REPORT_TYPE_4 = 0x2;  //8 lead
    public static final byte REPORT_TYPE_8 = 0x3;  //12 lead

    /**
     * Rows are indexed by report-type code, and each row's length equals getChannelNum for that
     * type.
     */
    public final static String[][] LEAD_TITLES = {
            {"ECG"},
            {"I", "II", "III", "aVR", "aVL", "aVF", "V1"},
            {"I", "II", "III", "aVR", "aVL", "aVF", "V1", "V5"},
            {"I", "II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6"}
    };

    //各导联的纵向间距
    public static float[] LEAD_SPACING = {28f, 16f, 10f,
            3f, 15f, 15f, 5f,
            11, 19f, 18f, 16f, 15f};

    public enum CHANNEL_LAYOUT {
        UniformDistribution,
        Custom
    }

    //======= 导联推算算法逻辑 =================

    //根据 I、II 导联数据推算 III、aVR、aVL、aVF
    public static short[] deriveLimbLeads(short leadI, short leadII) {
        // Applies III = II − I, aVR = −(I + II)/2, aVL = I − II/2, aVF = II − I/2 in int
        // arithmetic with truncating division, then casts to short, which wraps on overflow; e.g.
        // I 100, II 300 gives III 200, aVR −200, aVL −50, aVF 250.
        return new short[]{(short) (leadII - leadI), (short) (-(leadI + leadII) / 2),
                (short) (leadI - leadII / 2), (short) (leadII - leadI / 2)};
    }

    /**
     * BN needs at least three samples (I, II, V1); the output follows LEAD_TITLES[1], with V1
     * moved to index 6 and indices 2–5 derived as in deriveLimbLeads.
     */
    public static short[] derive7Leads(short[] BN) {
        short[] leads = new short[7];
        short vI = BN[0];
        short vII = BN[1];
        leads[0] = BN[0];
        leads[1] = BN[1];
        leads[6] = BN[2];
        leads[2] = (short) (vII - vI);
        leads[3] = (short) (-(vI + vII) / 2);
        leads[4] = (short) (vI - vII / 2);
        leads[5] = (short) (vII - vI / 2);
        return leads;
    }

    /**
     * Same as derive7Leads plus BN[3] as V5 at index 7, matching LEAD_TITLES[2]; BN needs four
     * entries.
     */
    public static short[] derive8Leads(short[] BN) {
        short[] leads = new short[8];
        short vI = BN[0];
        short vII = BN[1];
        leads[0] = BN[0];
        leads[1] = BN[1];
        leads[6] = BN[2];
        leads[7] = BN[3];
        leads[2] = (short) (vII - vI);
        leads[3] = (short) (-(vI + vII) / 2);
        leads[4] = (short) (vI - vII / 2);
        leads[5] = (short) (vII - vI / 2);
        return leads;
    }

    public static short[] deriveLeadsWithOffset(short[] BN, short offset) {
        int vI = BN[0] - offset;
        int vII = BN[1] - offset;

        short[] leads = new short[12];
        leads[0] = BN[0]; //第一通道数据
        leads[1] = BN[1]; //第二通道数据
        leads[6] = BN[2]; //第三通道数据
        leads[7] = BN[3]; //第四通道数据
        leads[8] = BN[4]; //第五通道数据
        leads[9] = BN[5]; //第六通道数据
        leads[10] = BN[6]; //第七通道数据
        leads[11] = BN[7]; //第八通道数据
        leads[2] = (short) (vII - vI + offset);
        leads[3] = (short) (-(vI + vII) / 2 + offset);
        leads[4] = (short) (vI - vII / 2 + offset);
        leads[5] = (short) (vII - vI / 2 + offset);
        return leads;
    }

    /**
     * Same layout as deriveLeadsWithOffset with no baseline: BN[2..7] become V1–V6 at indices
     * 6–11, matching LEAD_TITLES[3].
     */
    public static short[] derive12Leads(short[] BN) {
        short[] leads = new short[12];
        short vI = BN[0];
        short vII = BN[1];
        leads[0] = BN[0];
        leads[1] = BN[1];
        leads[6] = BN[2];
        leads[7] = BN[3];
        leads[8] = BN[4];
        leads[9] = BN[5];
        leads[10] = BN[6];
        leads[11] = BN[7];
        leads[2] = (short) (vII - vI);
        leads[3] = (short) (-(vI + vII) / 2);
        leads[4] = (short) (vI - vII / 2);
        leads[5] = (short) (vII - vI / 2);
        return leads;
    }
}
