/*
 * Maps activity codes 1 to 5 to display names.
 */
package com.calnenex.signal.activity;

public class ActivityNames
{
    static final int ACTIVITY_1 = 1;
    static final int ACTIVITY_2 = 2;
    static final int ACTIVITY_3 = 3;
    static final int ACTIVITY_4 = 4;
    static final int ACTIVITY_5 = 5;
    /**
     * Slot 0 is an empty placeholder so the codes index the array directly.
     */
    static final String[] NAMES = { "", "走", "站/坐", "跑", "躺", "摔倒" };

    public static String getActivityName(int type)
    {
        int size = NAMES.length;
        // Codes outside 1..5, such as 0 or 6, give an empty string.
        if ((type <= 0) || (type >= size))
        {
            return "";
        }
        return NAMES[type];
    }

}
