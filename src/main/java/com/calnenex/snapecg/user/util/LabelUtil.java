package com.calnenex.snapecg.user.util;

import android.text.TextUtils;

import com.dallatec.public_library.basic.utils.NumUtil;
import com.calnenex.snapecg.user.domain.Record;

/**
 * Converts record labels between three forms: a comma-separated index list, a string of '0' and
 * '1', and a boolean array. It also checks whether a Record carries a label or a note.
 */
public class LabelUtil {

    /**
     * 将label的索引转换为0/1字符串
     */
    public static String indexesToBitString(String labelIndexes) {
        if (TextUtils.isEmpty(labelIndexes)) {
            return "000000";
        }
        // Each listed index sets that position, e.g. "0,3" gives "100100"; an empty or null input
        // gives six zeros.
        String[] labelArray = labelIndexes.split(",");
        char[] bits = new char[]{'0', '0', '0', '0', '0', '0'};
        for (int i = 0; i < labelArray.length; i++) {
            int index = NumUtil.parseInt(labelArray[i]);
            bits[index] = '1';
        }
        return new String(bits);
    }

    /**
     * 将boolean数组转换为字符串索引
     */
    public static String boolsToIndexes(boolean[] labelArray) {
        String labelIndex = "";
        for (int i = 0; i < labelArray.length; i++) {
            if (labelArray[i]) {
                labelIndex += i + ",";
            }
        }
        // Drops the trailing comma, e.g. {true,false,true} builds "0,2," and returns "0,2"; an
        // array with no true entries returns an empty string.
        if (TextUtils.isEmpty(labelIndex)) {
            return labelIndex;
        }
        return labelIndex.substring(0, labelIndex.length() - 1);
    }

    /**
     * Only '1' counts as true; any other character becomes false.
     */
    public static boolean[] bitStringToBools(String bitString) {
        char[] chars = bitString.toCharArray();
        boolean[] bools = new boolean[chars.length];
        for (int i = 0; i < chars.length; i++) {
            bools[i] = chars[i] == '1';
        }
        return bools;

    }

    public static String boolsToBitString(boolean[] labelArray) {
        String labelIndex = "";
        for (int i = 0; i < labelArray.length; i++) {
            if (labelArray[i]) {
                labelIndex = labelIndex + "1";
            } else {
                labelIndex = labelIndex + "0";
            }
        }
        return labelIndex;
    }

    /**
     * 判断记录是否有标签或备注
     */
    public static boolean hasLabelOrNote(Record record) {
        // Any true label is enough; a null label array falls through to the note check.
        if (record.labelArr != null) {
            for (int i = 0; i < record.labelArr.length; i++) {
                if (record.labelArr[i]) {
                    return true;
                }
            }
        }
        return !TextUtils.isEmpty(record.note);
    }
}
