// Stand-in for Google Mobile Ads' banner AdView (com.google.android.gms.ads): a View inflated from a layout whose
// adUnitId attribute names the ad unit; loadAd() loads unless MobileAds.loadError says otherwise; a tap on a loaded
// banner opens the ad (onAdOpened).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("adUnitId".equals(attrs.getAttributeName(i))) {
                int res = attrs.getAttributeResourceValue(i, 0);
                adUnitId = res != 0 ? context.getString(res) : attrs.getAttributeValue(i);
            }
        }
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onAdOpened();
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // No ad unit id gives failure code 1 here; the real AdView throws IllegalStateException.
        int error = MobileAds.loadError(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = error < 0;
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(error);
            }
        });
    }
}
