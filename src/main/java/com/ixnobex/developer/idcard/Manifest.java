/*
 * Exposes the app's custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.ixnobex.developer.idcard;

public final class Manifest {

    public Manifest() {
    }

    public static final class permission {

        public static final String C2D_MESSAGE = "com.ixnobex.developer.idcard.permission.C2D_MESSAGE";
    }

}
