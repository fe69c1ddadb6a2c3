// Stand-in for the Facebook Audience Network SDK's RewardedVideoAdListener (com.facebook.ads).
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
