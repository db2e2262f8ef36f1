package com.bravivio.Xiancaiwang.utils;

import android.os.Build;

import java.util.UUID;

public class DeviceIDHelper {
    /** A pseudo-unique id from the device's build properties, with no permission needed. */
    public static String getUniquePsuedoID() {
        String build = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        // Equal build properties give the same name-based UUID, so identical models can share one
        // id.
        return UUID.nameUUIDFromBytes(build.getBytes()).toString();
    }
}
