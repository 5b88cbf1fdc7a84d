/*
 * Holds one permission name as a string constant.
 */
package com.vallerix.proj;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String proj = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.vallerix.proj";
    }
}
