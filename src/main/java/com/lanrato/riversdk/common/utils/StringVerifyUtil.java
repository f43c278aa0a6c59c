package com.lanrato.riversdk.common.utils;

/**
 * Checks on user input and config strings: empty / not empty, and whether a password and its
 * confirmation may be used.
 */
public class StringVerifyUtil {

    private static final String TAG = "StringVerifyUtil";

    /** True for null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** A password is accepted when it is not empty and the confirmation repeats it exactly. */
    public static boolean isPasswdLegal(String password, String confirmPassword) {
        // The empty check runs first so equals is never called on a null password; a null
        // confirmation gives false. The match is case-sensitive, and a password of only spaces is
        // accepted.
        return isNotEmpty(password) && password.equals(confirmPassword);
    }
}
