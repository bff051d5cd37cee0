package com.talroto.sdk.gamesdk.utils;

import java.util.Calendar;

/**
 * 身份证号校验（中国大陆居民身份证）
 */
public class IDCardUtil {

    // 前17位的加权因子（ISO 7064 MOD 11-2）
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    // 余数对应的校验码
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    // 省级行政区代码
    private static final int[] PROVINCE_CODES = {
            11, 12, 13, 14, 15,
            21, 22, 23,
            31, 32, 33, 34, 35, 36, 37,
            41, 42, 43, 44, 45, 46,
            50, 51, 52, 53, 54,
            61, 62, 63, 64, 65,
            71, 81, 82
    };

    /**
     * 校验身份证号是否有效：18位（17位数字加校验位0-9/X）或15位数字，
     * 省份代码有效，出生日期为真实日期且不晚于今天。
     */
    public static boolean validate_effective(String idCard) {
        if (idCard == null) {
            return false;
        }
        // The length picks the format. Any other length is rejected.
        if (idCard.length() == 18) {
            return validate18(idCard);
        }
        if (idCard.length() == 15) {
            return validate15(idCard);
        }
        return false;
    }

    private static boolean validate18(String idCard) {
        String body = idCard.substring(0, 17);
        if (!isDigits(body)) {
            return false;
        }
        // Upper-casing first lets a lowercase x pass as X.
        char last = Character.toUpperCase(idCard.charAt(17));
        if (!((last >= '0' && last <= '9') || last == 'X')) {
            return false;
        }
        if (!isProvince(body.substring(0, 2))) {
            return false;
        }
        // The birth date is digits 7 to 14, as yyyyMMdd.
        int year = Integer.parseInt(body.substring(6, 10));
        int month = Integer.parseInt(body.substring(10, 12));
        int day = Integer.parseInt(body.substring(12, 14));
        if (!isValidBirthday(year, month, day)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The weighted sum mod 11 picks the check character. For example, a sum of 90 gives 90
            // % 11 = 2, so the number must end in X.
            sum += (body.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11] == last;
    }

    private static boolean validate15(String idCard) {
        if (!isDigits(idCard)) {
            return false;
        }
        if (!isProvince(idCard.substring(0, 2))) {
            return false;
        }
        // 15-digit numbers have a two-digit year, always read as 19yy.
        int year = 1900 + Integer.parseInt(idCard.substring(6, 8));
        int month = Integer.parseInt(idCard.substring(8, 10));
        int day = Integer.parseInt(idCard.substring(10, 12));
        return isValidBirthday(year, month, day);
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    private static boolean isProvince(String code) {
        // Callers pass two digits that have already been checked, so parseInt cannot throw here.
        int value = Integer.parseInt(code);
        for (int province : PROVINCE_CODES) {
            if (province == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * 出生日期必须是真实存在的日期，且不晚于今天
     */
    private static boolean isValidBirthday(int year, int month, int day) {
        // Years before 1900 and impossible months or days are rejected.
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        if (day > daysOfMonth(year, month)) {
            return false;
        }
        // Uses the device clock and default time zone.
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH) + 1;
        int nowDay = now.get(Calendar.DAY_OF_MONTH);
        // Packs dates into yyyyMMdd numbers so one comparison orders them: 2000-02-29 becomes
        // 20000229.
        long birth = year * 10000L + month * 100L + day;
        long today = nowYear * 10000L + nowMonth * 100L + nowDay;
        return birth <= today;
    }

    private static int daysOfMonth(int year, int month) {
        switch (month) {
            case 2:
                // Gregorian rule: 2000 is a leap year, 1900 is not.
                boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
                return leap ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }
}
