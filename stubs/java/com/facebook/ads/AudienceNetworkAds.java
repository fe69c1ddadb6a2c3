// Stand-in for the Facebook Audience Network SDK's AudienceNetworkAds (com.facebook.ads).
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayDeque;

public class AudienceNetworkAds {
    static final ArrayDeque<Integer> failures = new ArrayDeque<>();

    // Test hook: the next ad load fails with this AdError code (1000 network, 1001 no fill, ...).
    public static void failNextLoad(int errorCode) {
        failures.add(errorCode);
    }

    // Nothing to set up: the stand-in ads load without a network.
    public static void initialize(Context context) {
    }
}
