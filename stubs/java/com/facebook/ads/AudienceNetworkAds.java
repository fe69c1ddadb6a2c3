// Stand-in for the Facebook Audience Network SDK's AudienceNetworkAds (com.facebook.ads).
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    // Nothing to set up: the stand-in ads load without a network.
    public static void initialize(Context context) {
    }
}
