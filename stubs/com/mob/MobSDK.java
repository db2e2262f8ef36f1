/* Stand-in for the share SDK's MobSDK, which no registry here serves: it records the privacy grant. */
package com.mob;

public class MobSDK {
    private static boolean policyGranted;

    /** The callback is not called by the stand-in. */
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        policyGranted = granted;
    }

    public static boolean isPolicyGranted() {
        return policyGranted;
    }
}
