/*
 * Declares the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.selnorix;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.selnorix.permission.C2D_MESSAGE";
    }
}
