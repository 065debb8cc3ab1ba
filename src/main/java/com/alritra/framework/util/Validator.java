package com.alritra.framework.util;

public class Validator {

    /** True when s is not null and not blank. */
    public static boolean isValidString(String s) {
        // Whitespace-only strings are invalid, e.g. " \t" gives false.
        return s != null && s.trim().length() > 0;
    }
}
