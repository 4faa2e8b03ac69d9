/*
 * Holds the app's custom permission names as constants under a nested permission class.
 */
package com.calmetix;

public final class Manifest {

    public static final class permission {
        public static final String IME_CONFIGURE_SIP = "android.permission.IME_CONFIGURE_SIP";
        public static final String IME_USE_SIP = "android.permission.IME_USE_SIP";
    }
}
