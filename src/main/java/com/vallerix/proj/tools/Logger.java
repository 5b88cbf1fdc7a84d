/*
 * Each method forwards the tag and the message to the matching android.util.Log level, passing the
 * message through String.valueOf first.
 */
package com.vallerix.proj.tools;

import android.util.Log;

/**
 * 日志输出工具（对android.util.Log的简单封装），消息为null时输出"null"
 */
public class Logger {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
