/*
 * String checks; isEmpty counts whitespace-only text as empty, and hasText is the same as
 * isNotEmpty.
 */
package com.lanririo.guimi.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * 6 to 16 letters, digits or underscores.
     */
    public static boolean isValidPassword(String pwd) {
        // matches needs the whole string to fit, so "abc_12" passes while "abc12" (five
        // characters) fails.
        return pwd != null && pwd.matches("\\w{6,16}");
    }

    public static boolean hasText(String s) {
        return isNotEmpty(s);
    }

    /**
     * A plain decimal number, such as "12" or "0.5".
     */
    public static boolean isNumber(String s) {
        // No sign or exponent: "-1", "1." and ".5" all fail.
        return s != null && s.matches("\\d+(\\.\\d+)?");
    }
}
