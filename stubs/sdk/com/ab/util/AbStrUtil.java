// Stand-in for the AndBase framework's string helper (outside code that can't be had): only the check the app calls.
package com.ab.util;

/**
 * String checks.
 */
public class AbStrUtil {

    /** True when the string is null, empty or only white space. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
