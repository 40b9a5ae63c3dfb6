/*
 * Checks an ID number in a fixed order and returns the code of the first check that fails, so a
 * number with several problems reports only the earliest. A 15-character number must be all
 * digits, has a two-digit birth year read as 19xx and no check digit; an 18-character one has an
 * eight-digit birth date and a final check character computed from its first 17 digits.
 */
package com.calnenex.snapecg.user.util;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks a Chinese resident ID card number (15 or 18 characters).
 * Results: 0 valid; 1 wrong length; 2 characters other than digits (and a final X);
 * 3 birth year out of range; 4 birth month invalid; 5 birth day invalid; 6 birth date in the
 * future; 7 unknown province code; 8 wrong check digit.
 */
public class IdCardUtils {

    private static final Set<String> PROVINCE_CODES = new HashSet<>(Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64",
            "65", "71", "81", "82", "91"));

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static int validateIdCard(String idCard) {
        if (idCard == null || (idCard.length() != 15 && idCard.length() != 18)) {
            return 1;
        }
        // Upper-casing lets a lower-case final x pass as X.
        String id = idCard.toUpperCase();
        boolean longForm = id.length() == 18;
        String body = longForm ? id.substring(0, 17) : id;
        if (!body.matches("\\d+") || (longForm && !id.substring(17).matches("[0-9X]"))) {
            return 2;
        }
        String birth = longForm ? id.substring(6, 14) : "19" + id.substring(6, 12);
        int year = Integer.parseInt(birth.substring(0, 4));
        int month = Integer.parseInt(birth.substring(4, 6));
        int day = Integer.parseInt(birth.substring(6, 8));
        Calendar now = Calendar.getInstance();
        if (year < 1900 || year > now.get(Calendar.YEAR)) {
            return 3;
        }
        if (month < 1 || month > 12) {
            return 4;
        }
        Calendar date = Calendar.getInstance();
        // clear drops the current time fields, so the built date is midnight of the birth day and
        // getActualMaximum sees the right month: 29 for February 2000, 28 for February 1900.
        date.clear();
        date.set(year, month - 1, 1);
        if (day < 1 || day > date.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return 5;
        }
        date.set(Calendar.DAY_OF_MONTH, day);
        if (date.after(now)) {
            return 6;
        }
        if (!PROVINCE_CODES.contains(id.substring(0, 2))) {
            return 7;
        }
        if (longForm) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            // Example: a weighted sum of 189 gives 189 % 11 = 2, so the last character must be X.
            if (CHECK_CODES[sum % 11] != id.charAt(17)) {
                return 8;
            }
        }
        return 0;
    }
}
