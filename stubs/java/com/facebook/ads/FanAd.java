// Stand-in helper for the Facebook Audience Network SDK (com.facebook.ads): one ad's load state; a load with an
// empty placement id fails with AdError 1002 (invalid request), one set by AudienceNetworkAds.failNextLoad with its
// code, otherwise it loads. Callbacks come on the main looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

class FanAd implements Ad {
    final Ad self;
    final String placementId;
    AdListener listener;
    boolean loaded;
    boolean invalidated;

    FanAd(Ad self, String placementId) {
        this.self = self == null ? this : self;
        this.placementId = placementId;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void loadAd() {
        int error = placementId == null || placementId.isEmpty() ? 1002
                : AudienceNetworkAds.failures.isEmpty() ? 0 : AudienceNetworkAds.failures.poll();
        post(() -> {
            if (invalidated) {
                return;
            }
            loaded = error == 0;
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onAdLoaded(self);
            } else {
                listener.onError(self, new AdError(error, "Ad load failed"));
            }
        });
    }

    boolean play(Runnable callbacks) {
        if (!loaded) {
            return false;
        }
        loaded = false;
        post(() -> {
            if (listener != null && !invalidated) {
                callbacks.run();
            }
        });
        return true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    public void destroy() {
        loaded = false;
        invalidated = true;
    }
}
