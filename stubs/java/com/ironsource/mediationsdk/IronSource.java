// Stand-in for the ironSource mediation SDK's IronSource (com.ironsource.mediationsdk): init with an app key makes a
// rewarded video available; loads fail with error 508 (init failed) without one, or as failNextLoad says. Callbacks
// come on the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayDeque;

public class IronSource {
    private static String appKey;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;
    private static final ArrayDeque<Integer> failures = new ArrayDeque<>();

    // Test hook: the next interstitial or banner load fails with this error code (509 no fill, 520 no network, ...).
    public static void failNextLoad(int errorCode) {
        failures.add(errorCode);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static IronSourceError initError() {
        return appKey == null || appKey.isEmpty() ? new IronSourceError(508, "Init failed: no app key") : null;
    }

    private static IronSourceError loadError() {
        IronSourceError error = initError();
        if (error == null && !failures.isEmpty()) {
            error = new IronSourceError(failures.poll(), "Load failed");
        }
        return error;
    }

    public static void init(Activity activity, String appKey) {
        IronSource.appKey = appKey;
        interstitialReady = false;
        post(() -> {
            rewardedVideoAvailable = initError() == null;
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoAvailabilityChanged(rewardedVideoAvailable);
            }
        });
    }

    // Nothing runs in the background here, so there is nothing to resume or pause.
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void loadInterstitial() {
        IronSourceError error = loadError();
        post(() -> {
            interstitialReady = error == null;
            if (interstitialListener == null) {
                return;
            }
            if (error == null) {
                interstitialListener.onInterstitialAdReady();
            } else {
                interstitialListener.onInterstitialAdLoadFailed(error);
            }
        });
    }

    public static void showInterstitial(String placementName) {
        if (!interstitialReady) {
            return;
        }
        interstitialReady = false;
        // Opened, show-succeeded and closed all fire in one posted task, while the real SDK
        // reports closed only when the user dismisses the ad.
        post(() -> {
            if (interstitialListener == null) {
                return;
            }
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdShowSucceeded();
            interstitialListener.onInterstitialAdClosed();
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo(String placementName) {
        if (!rewardedVideoAvailable) {
            return;
        }
        // Availability stays false until init runs again, while the real SDK loads the next video
        // by itself and reports it through onRewardedVideoAvailabilityChanged.
        rewardedVideoAvailable = false;
        post(() -> {
            RewardedVideoListener l = rewardedVideoListener;
            if (l == null) {
                return;
            }
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoAvailabilityChanged(false);
            l.onRewardedVideoAdStarted();
            l.onRewardedVideoAdEnded();
            // The placement name is ignored and this Placement has no reward name or amount,
            // unlike the real SDK's.
            l.onRewardedVideoAdRewarded(new Placement());
            l.onRewardedVideoAdClosed();
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        IronSourceError error = loadError();
        post(() -> {
            if (banner.listener == null) {
                return;
            }
            if (error == null) {
                banner.listener.onBannerAdLoaded();
            } else {
                banner.listener.onBannerAdLoadFailed(error);
            }
        });
    }
}
