/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.zenbetra;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zenbetra.permission.C2D_MESSAGE";
    }
}
