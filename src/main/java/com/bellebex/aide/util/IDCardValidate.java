/*
 * Checks an 18-character mainland China resident ID in order: length, then character pattern, then
 * a real birth date within range, then the province code, then the check character. It stops at
 * the first failed check and returns that check's message; an empty string means every check
 * passed.
 */
package com.bellebex.aide.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Checks a mainland China resident ID number (18 characters).
 */
public class IDCardValidate {

    /**
     * The first two digits must be one of these codes.
     */
    private static final List<String> AREA_CODES = Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64",
            "65", "71", "81", "82", "91");
    /**
     * One weight for each of the first 17 digits in the check sum.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * The expected last character is found at index sum % 11 here: 0 gives '1' and 2 gives 'X'.
     */
    private static final String CHECK_CODES = "10X98765432";

    /**
     * Returns "" for a valid number, otherwise the reason it is not valid.
     */
    public static String IDCardValidate(String IDStr) throws ParseException {
        if (IDStr == null || IDStr.length() != 18) {
            return "身份证号码长度应该为18位";
        }
        // Upper-casing lets a lowercase x pass as the check character.
        String id = IDStr.toUpperCase(Locale.ROOT);
        if (!id.matches("\\d{17}[\\dX]")) {
            return "身份证号码前17位应都为数字，最后一位为数字或X";
        }
        // 出生日期
        String birth = id.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        // The parser accepts an impossible day and rolls it over, so the date is formatted back
        // and compared: "20230231" comes back as "20230303" and is rejected.
        Date date = format.parse(birth);
        if (!format.format(date).equals(birth)) {
            return "身份证生日无效";
        }
        // Birth dates in the future or before 1900 are out of range.
        if (date.after(new Date()) || Integer.parseInt(birth.substring(0, 4)) < 1900) {
            return "身份证生日不在有效范围";
        }
        // 地区码
        if (!AREA_CODES.contains(id.substring(0, 2))) {
            return "身份证地区编码错误";
        }
        // 校验码
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Every character here is a digit because of the pattern check, so char minus '0'
            // gives its value.
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_CODES.charAt(sum % 11) != id.charAt(17)) {
            return "身份证无效，不是合法的身份证号码";
        }
        return "";
    }
}
