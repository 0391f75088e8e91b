/*
 * Exposes one permission name string, MIPUSH_RECEIVE, as a compile-time constant under a nested
 * permission class.
 */
package com.lorvinex.qynpz.mi;

public final class Manifest {

    public static final class permission {
        /** <code>com.lorvinex.qynpz.mi.permission.MIPUSH_RECEIVE</code> */
        public static final String MIPUSH_RECEIVE = "com.lorvinex.qynpz.mi.permission.MIPUSH_RECEIVE";
    }
}
