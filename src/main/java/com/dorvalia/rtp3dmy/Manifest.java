/*
 * Holds the app's C2D message permission name as a constant.
 */
package com.dorvalia.rtp3dmy;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dorvalia.rtp3dmy.permission.C2D_MESSAGE";
    }
}
