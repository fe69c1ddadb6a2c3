// Stand-in for the Facebook Audience Network SDK's RewardedVideoAd (com.facebook.ads): show() plays it to the end, then closes.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FanAd {
    public RewardedVideoAd(Context context, String placementId) {
        // The context is dropped, unlike the SDK.
        super(null, placementId);
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        return play(() -> {
            ((RewardedVideoAdListener) listener).onRewardedVideoCompleted();
            ((RewardedVideoAdListener) listener).onRewardedVideoClosed();
        });
    }
}
