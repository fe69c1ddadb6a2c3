// Stand-in for the Facebook Audience Network SDK's InterstitialAd (com.facebook.ads): show() displays then dismisses it.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FanAd {
    public InterstitialAd(Context context, String placementId) {
        super(null, placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        return play(() -> {
            ((InterstitialAdListener) listener).onInterstitialDisplayed(this);
            ((InterstitialAdListener) listener).onInterstitialDismissed(this);
        });
    }
}
