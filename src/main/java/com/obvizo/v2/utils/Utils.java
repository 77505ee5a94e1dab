package com.obvizo.v2.utils;

public class Utils {
    /**
     * True for a string that holds something: not null and not empty.
     */
    public static boolean isStringValid(String value) {
        // A string of spaces alone counts as valid.
        return value != null && !value.isEmpty();
    }
}
