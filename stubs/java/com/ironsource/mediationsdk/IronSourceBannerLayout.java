// Stand-in for the ironSource mediation SDK's IronSourceBannerLayout (com.ironsource.mediationsdk): the banner's FrameLayout.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    BannerListener listener;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        // Only the height is reserved; no ad view is ever added, unlike the real layout.
        setMinimumHeight((int) (size.height * activity.getResources().getDisplayMetrics().density));
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }
}
