// Stand-in for Google Mobile Ads' RewardItem (com.google.android.gms.ads.reward): the reward handed to onRewarded.
package com.google.android.gms.ads.reward;

/**
 * Unlike the real RewardItem, this has no getType or getAmount.
 */
public class RewardItem {
}
