/*
 * Holds the custom cloud-to-device message permission name as a string constant.
 */
package com.talvania.gasstation;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "com.talvania.gasstation.permission.C2D_MESSAGE";
    }
}
