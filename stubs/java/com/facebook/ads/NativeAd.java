// Stand-in for the Facebook Audience Network SDK's NativeAd (com.facebook.ads): once loaded its texts come from the
// placement id; the registered clickable views report clicks to the listener.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd extends FanAd {
    private final List<View> clickableViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        super(null, placementId);
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Texts are built from the placement id, e.g. "Install " plus the id; the SDK fills them from
     * the served ad.
     */
    private String text(String what) {
        return loaded ? what + " " + placementId : null;
    }

    public String getAdvertiserName() {
        return text("Advertiser");
    }

    public String getAdBodyText() {
        return text("Body of");
    }

    public String getAdSocialContext() {
        return text("Social context of");
    }

    public String getAdCallToAction() {
        return text("Install");
    }

    public String getSponsoredTranslation() {
        return loaded ? "Sponsored" : null;
    }

    public boolean hasCallToAction() {
        return loaded;
    }

    /**
     * The media and icon views are ignored; only the clickable views get a click listener, which
     * replaces any listener they had.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickViews) {
        unregisterView();
        clickableViews.addAll(clickViews);
        for (View v : clickableViews) {
            v.setOnClickListener(clicked -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
        }
    }

    public void unregisterView() {
        for (View v : clickableViews) {
            v.setOnClickListener(null);
        }
        clickableViews.clear();
    }
}
