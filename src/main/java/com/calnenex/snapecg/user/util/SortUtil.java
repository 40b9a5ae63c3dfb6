/*
 * In-place ascending sorts for int and String arrays; empty and one-element arrays are left
 * unchanged.
 */
package com.calnenex.snapecg.user.util;

public class SortUtil {

    /* *
     * 【冒泡排序法】总结：
     * 最主要的特点是：相邻元素比较交换位置.（大小的情况判断执行的顺序，升序还是降序）
     * 每次外层排序，拿内层的首位与剩余的元素比较，会出现总有一个要参与下层次的外循环比较。所以 循环长度length-1-i
     * */
    public static void bubbleSort(int[] intArr) {
        int length = intArr.length;
        int temp;
        // After pass s the last s+1 elements are final. [3,1,2] becomes [1,3,2] and then [1,2,3]
        // in the first pass, and the second pass swaps nothing.
        for (int s = 0; s < length - 1; s++) {
            //内循环根据外循环的次数进行次数的改变 相当于排除最未的数据
            for (int i = 0; i < length - 1 - s; i++) {
                if (intArr[i] > intArr[i + 1]) {
                    temp = intArr[i];
                    intArr[i] = intArr[i + 1];
                    intArr[i + 1] = temp;
                }
            }
        }
    }

    public static void bubbleSort(String[] value) {
        int len = value.length;
        String temp;
        for (int s = 0; s < len - 1; s++) {
            for (int i = 0; i < len - 1 - s; i++) {
                String curStr = value[i];
                // compareTo orders by char values, so case matters; a null element throws
                // NullPointerException.
                if (curStr.compareTo(value[i + 1]) > 0) {
                    temp = value[i];
                    value[i] = value[i + 1];
                    value[i + 1] = temp;
                }
            }
        }
    }

    public static void selectionSort(int[] intArr) {
        int length = intArr.length;
        int temp;
        int j;
        for (int i = 0; i < length; i++) {
            int k = i;
            // The downward scan with a strict comparison picks the rightmost of equal smaller
            // values, so equal elements can change order.
            for (j = length - 1; j > i; j--) // 遍历出一个最小值的坐标
                if (intArr[j] < intArr[k]) k = j;

            temp = intArr[i];
            intArr[i] = intArr[k];
            intArr[k] = temp;
        }
    }

    public static void insertionSort(int[] intArr) {
        int temp;
        int len = intArr.length;
        for (int i = 0; i < len; i++) {
            temp = intArr[i];
            int j = i;
            // The strict comparison stops at an equal value, so equal elements keep their original
            // order.
            while (j > 0 && temp < intArr[j - 1]) {
                intArr[j] = intArr[j - 1];
                j--;
            }
            intArr[j] = temp;
        }
    }
}
