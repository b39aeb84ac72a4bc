/*
 * Declares the GetuiService permission name string as a constant for this package.
 */
package com.oblarel.wangyi.jiuwei27095;

public final class Manifest {
    public static final class permission {
        public static final String GetuiService="getui.permission.GetuiService";
    }
}
