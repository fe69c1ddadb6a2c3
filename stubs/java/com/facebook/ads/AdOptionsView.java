// Stand-in for the Facebook Audience Network SDK's AdOptionsView (com.facebook.ads): the "AdChoices" view of a native ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
