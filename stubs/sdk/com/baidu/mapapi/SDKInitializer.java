// Stand-in for the Baidu map SDK (a renderer): the start-up call the app makes once for the whole process.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Start-up of the map SDK. The stand-in loads no native library and checks no key, so start-up
 * only checks its argument.
 */
public class SDKInitializer {

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
    }
}
