// Stand-in for the Facebook Audience Network SDK's NativeAdListener (com.facebook.ads).
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
