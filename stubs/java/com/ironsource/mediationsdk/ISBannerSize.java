// Stand-in for the ironSource mediation SDK's ISBannerSize (com.ironsource.mediationsdk): a banner height in dp.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize(50);

    final int height;

    ISBannerSize(int height) {
        this.height = height;
    }
}
