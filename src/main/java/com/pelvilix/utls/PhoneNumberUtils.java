package com.pelvilix.utls;

import java.util.regex.Pattern;

/**
 * Checks of mainland China phone numbers (not android.telephony.PhoneNumberUtils).
 */
public class PhoneNumberUtils {
    /**
     * 11 digits starting with 13 to 19.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private PhoneNumberUtils() {
    }

    /**
     * True for a mainland mobile number such as "13800138000".
     */
    public static boolean isValid(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
