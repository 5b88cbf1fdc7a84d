/*
 * Static blank check for strings: null, empty, or nothing left after trim() all count as blank.
 */
package com.vallerix.proj.view;

/**
 * 通用字符串判断工具
 */
public class CommonUtils {

    /**
     * 字符串为null、空串或只含空白字符时返回true
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
