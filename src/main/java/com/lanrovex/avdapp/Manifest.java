/*
 * Exposes one permission name string as Manifest.permission.C2D_MESSAGE for code in this package.
 */
package com.lanrovex.avdapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.appspool.allvideodownloader.permission.C2D_MESSAGE";
    }
}
