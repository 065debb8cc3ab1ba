package com.alritra.gamesdk.util;

public class Util {

    /**
     * An 11-digit number becomes "138****5678"; other input is returned unchanged, null as "".
     */
    public static String formatPhoneNumber(String phone) {
        if (phone == null) {
            return "";
        }
        if (phone.matches("\\d{11}")) {
            // Keeps the first 3 and last 4 digits and masks digits 4 to 7.
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
        return phone;
    }
}
