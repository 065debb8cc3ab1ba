package com.alritra.gamesdk.util;

import java.util.regex.Pattern;

/**
 * Input checks for the login screens. Null is never valid.
 */
public class SDKValid {

    /**
     * 11 digits starting with 1, e.g. "13812345678". Spaces or a + prefix fail.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * ASCII letters and digits only, 6 to 16 characters long.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    public static boolean validatePho(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /** A new password: 6-16 letters or digits. */
    public static boolean validatePwd(String pwd) {
        return pwd != null && PASSWORD.matcher(pwd).matches();
    }

    /** An existing password at login: only non-empty. */
    public static boolean validatePwdSimple(String pwd) {
        // Whitespace counts, so " " passes.
        return pwd != null && pwd.length() > 0;
    }
}
