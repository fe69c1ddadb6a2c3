// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.ArrayDeque;

public class MobileAds {
    private static final ArrayDeque<Integer> failures = new ArrayDeque<>();

    // Test hook: the next ad load (banner, interstitial or rewarded video) fails with this AdRequest error code.
    public static void failNextLoad(int errorCode) {
        failures.add(errorCode);
    }

    // The error code a load of this ad unit gets: ERROR_CODE_INVALID_REQUEST (1) without an id, -1 when it loads.
    public static int loadError(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return 1;
        }
        return failures.isEmpty() ? -1 : failures.poll();
    }

    // Nothing to set up: the stand-in ads load without a network.
    public static void initialize(Context context) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
