/*
 * Renders a slice of a byte or int array as one debug string such as "byte[3]={007,042,255,}". It
 * returns null when offset plus count runs past the end of the array.
 */
package com.calnenex.common;

public class ArrayFormatter {

    public static String formatBytes(byte[] bytes, int count) {
        return formatBytes(bytes, 0, count);
    }

    public static String formatBytes(byte[] bytes, int offset, int count) {
        // Only the upper bound is checked, and the two-argument overloads pass offset 0.
        if (offset + count > bytes.length) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("byte[" + count + "]={");
        for (int i = offset; i < offset + count; i++) {
            // Masking gives the unsigned value 0 to 255, so each byte is zero-padded to three
            // digits, and a 255 byte starts a new line before it is printed.
            int b = bytes[i] & 0xff;
            if (b == 0xff) {
                sb.append("\n");
            }
            if (b < 10 && b >= 0) {
                sb.append("00");
            } else if (b < 100) {
                sb.append("0");
            }
            sb.append(b + ",");
        }
        return sb.append("}").toString();
    }

    public static String formatInts(int[] ints, int count) {
        return formatInts(ints, 0, count);
    }

    public static String formatInts(int[] ints, int offset, int count) {
        if (offset + count > ints.length) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("int[" + count + "]={");
        for (int i = offset; i < offset + count; i++) {
            int b = ints[i];
            sb.append(b + ",");
        }
        return sb.append("}").toString();
    }

}
