/*
 * Connects one caller to three ad SDKs (Google Mobile Ads, Facebook Audience Network and
 * IronSource) through a single ChannelAdProtocol instance. initWithCallback stores the callback
 * and the Activity, initializes the SDKs, then builds banner, interstitial, rewarded and native ad
 * objects only for the networks whose ID string resources are non-empty. loadChannelAd and
 * showChannelAd pick a network from the "adSource" entry of the info table: "admob", "facebook",
 * or IronSource for anything else, including a null table. Native ads use only Facebook. SDK
 * listener events are forwarded through channelAdResult to the one callback as a state, a format
 * name and an error code. The activity field must be set by initWithCallback before any lifecycle,
 * load or show method runs, because all of them read it.
 */
package com.dallalia.mobile.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Keeps at most one ad object per network and format. A field stays null when its ID resource is
 * empty, and most uses check for null before touching it.
 */
public class ChannelAdSdkPlugin implements ChannelAdProtocol {

    private static final String TAG = "ChannelAdSdkPlugin";

    /**
     * Format names sent to the callback. The integer TYPE_* kinds compared against them in load
     * and show are not declared here and come in through ChannelAdProtocol.
     */
    private static final String BANNER = "banner";
    private static final String INTERSTITIAL = "interstitial";
    private static final String REWARDED = "rewarded";
    private static final String NATIVE = "native";
    /**
     * Armed when loadChannelAd starts an AdMob rewarded load, and cleared when the no-fill handler
     * switches to the second ad unit. This gives each load request at most one retry. It is
     * static, so it is shared by every instance and not only the singleton.
     */
    private static boolean bLoadTwice = false;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ChannelAdSdkPlugin s_Instance;

    /**
     * Set only by initWithCallback, by casting its Context. Lifecycle, load and show methods use
     * this field rather than the Context they are given.
     */
    private Activity activity;
    /**
     * Target of every forwarded event. While it is null, channelAdResult drops events silently.
     */
    private ChannelAdCallbackListener channelAdCallbackListener;

    private AdView mAdView;
    /**
     * First holds the view inflated and sized by inflateAd. showNativeAd then replaces it with the
     * view found under native_ad_container.
     */
    private NativeAdLayout mNativeAdLayout;

    /**
     * AdMob rewarded and interstitial objects. Their listeners are set once in initRewardedVideo
     * and initInterstitial.
     */
    private com.google.android.gms.ads.reward.RewardedVideoAd mRewardedVideoAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Facebook Audience Network objects. onActivityDestory destroys them and sets them back to
     * null.
     */
    private NativeAd mFBNativeAd;
    private com.facebook.ads.AdView mFBAdView;
    private InterstitialAd mFBInterstitialAd;
    private RewardedVideoAd mFBRewardedVideoAd;

    /**
     * IronSource banner view, created in initBanner only when the IronSource banner placement
     * string is non-empty.
     */
    private IronSourceBannerLayout mIronAdView;

    /**
     * Lazily creates the shared instance on first use. It is package-private, so outside code
     * reaches it only through initApplication.
     */
    static ChannelAdSdkPlugin getInstance() {
        if (s_Instance == null) {
            s_Instance = new ChannelAdSdkPlugin();
        }
        return s_Instance;
    }

    /**
     * Static entry point for application start. onApplicationCreate has an empty body, so the only
     * effect is that the singleton gets created.
     */
    public static void initApplication(Context context) {
        ChannelAdSdkPlugin.getInstance().onApplicationCreate(context);
    }

    /**
     * Error codes sent to the callback. NO_ERROR (-1) goes with every non-failure state. The
     * converters at the end map Facebook and IronSource codes onto 0 to 3, while AdMob listener
     * codes are passed on as received and one of them is compared against ERROR_CODE_NO_FILL in
     * the rewarded retry.
     */
    private static final int NO_ERROR = -1;
    private static final int ERROR_CODE_INTERNAL_ERROR = 0;
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final int ERROR_CODE_NETWORK_ERROR = 2;
    private static final int ERROR_CODE_NO_FILL = 3;

    @Override
    public void initWithCallback(Context context, ChannelAdCallbackListener channelAdCallbackListener) {
        // The listener and activity are assigned first because onActivityCreate and every init
        // method read the activity field. A single try block covers every step. If the Context is
        // not an Activity, or any init throws, the remaining steps are skipped and the error is
        // only printed.
        try {
            this.channelAdCallbackListener = channelAdCallbackListener;

            activity = (Activity) context;
            this.onActivityCreate(activity);

            // Each init reads its own ID strings and builds objects only for non-empty ones.
            // Native goes last, and inflateAd adds its container to the content frame.
            initBanner();
            initInterstitial();
            initRewardedVideo();
            initNative(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onApplicationCreate(Context context) {

    }

    /**
     * Each SDK is initialized in its own try block, so a failure in one does not stop the others.
     * IronSource reads the app key from the activity field and is skipped when that string is
     * empty.
     */
    @Override
    public void onActivityCreate(Context context) {
        this.showDebugLog(context, "invoke onActivity");

        try {
            MobileAds.initialize(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String sAdAppKey = activity.getResources().getString(R.string.ironsource_app_key);
            if (!sAdAppKey.isEmpty()) {
                IronSource.init(activity, sAdAppKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            AudienceNetworkAds.initialize(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStart(Context context) {
        this.showDebugLog(context, "invoke onActivityStart");
    }

    /**
     * Forwards resume to IronSource, and to the AdMob rewarded ad when it was created. Both use
     * the stored activity, not the Context argument.
     */
    @Override
    public void onActivityResume(Context context) {
        this.showDebugLog(context, "invoke onActivityResume");

        IronSource.onResume(activity);

        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(activity);
        }
    }

    /**
     * Mirror of onActivityResume: forwards pause to IronSource and to the AdMob rewarded ad when
     * it exists.
     */
    @Override
    public void onActivityPause(Context context) {
        this.showDebugLog(context, "invoke onActivityPause");

        IronSource.onPause(activity);

        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(activity);
        }
    }

    @Override
    public void onActivityStop(Context context) {
        this.showDebugLog(context, "invoke onActivityStop");
    }

    @Override
    public void onActivityDestory(Context context) {
        this.showDebugLog(context, "invoke onActivityDestory");

        // Releases the AdMob rewarded ad and every Facebook ad object. Each field is then set to
        // null so later load and show calls skip it through their null checks.
        try {
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.destroy(activity);
                mRewardedVideoAd = null;
            }
            if (mFBNativeAd != null) {
                // The view is unregistered before the native ad is destroyed, so the ad no longer
                // refers to the inflated layout.
                mFBNativeAd.unregisterView();
                mFBNativeAd.destroy();
                mFBNativeAd = null;
            }
            if (mFBInterstitialAd != null) {
                mFBInterstitialAd.destroy();
                mFBInterstitialAd = null;
            }
            if (mFBAdView != null) {
                mFBAdView.destroy();
                mFBAdView = null;
            }
            if (mFBRewardedVideoAd != null) {
                mFBRewardedVideoAd.destroy();
                mFBRewardedVideoAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onExit() {

    }

    /**
     * The info table is not read, so every call returns a default request. The retry path relies
     * on this when it passes null.
     */
    private AdRequest madeAdRequest(Hashtable<String, String> info) {
        AdRequest.Builder builder = new AdRequest.Builder();
        return builder.build();
    }

    /**
     * Banners are not loaded here: READY is reported at once, and the actual load happens in
     * showChannelAd. For interstitial and rewarded ads, an ad that is already loaded reports READY
     * and returns without reloading. Otherwise a load starts, and READY or FAILED arrives later
     * from that network's listener. When the chosen network's object is null, nothing happens and
     * no callback is sent.
     */
    @Override
    public void loadChannelAd(int adKind, Hashtable<String, String> info) {
        this.showDebugLog(activity, "invoke loadChannelAd");
        try {
            if (adKind == TYPE_BANNER) {
                channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_READY, TYPE_BANNER, BANNER, NO_ERROR);
            }
            else if (adKind == TYPE_INTERSTITIAL) {
                // Hashtable cannot store null values, so get after a successful containsKey never
                // returns null. A missing key or a null table falls through to the IronSource
                // branch.
                if (info != null && info.containsKey("adSource") && info.get("adSource").equals("admob")) {
                    if (mInterstitialAd != null) {
                        if (mInterstitialAd.isLoaded()) {
                            channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_READY, TYPE_INTERSTITIAL, INTERSTITIAL, NO_ERROR);
                            return;
                        }
                        mInterstitialAd.loadAd(madeAdRequest(info));
                    }
                }
                else if (info != null && info.containsKey("adSource") && info.get("adSource").equals("facebook")) {
                    if (mFBInterstitialAd != null) {
                        // A Facebook ad that is loaded but invalidated is treated as not ready and
                        // is loaded again.
                        if (mFBInterstitialAd.isAdLoaded() && !mFBInterstitialAd.isAdInvalidated()) {
                            channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_READY, TYPE_INTERSTITIAL, INTERSTITIAL, NO_ERROR);
                            return;
                        }
                        mFBInterstitialAd.loadAd();
                    }
                }
                else {
                    // The IronSource placement string only decides whether this network is
                    // configured. loadInterstitial itself takes no placement.
                    String sAdID = activity.getResources().getString(R.string.ironsource_interstitial_placement);
                    if (!sAdID.isEmpty()) {
                        if (IronSource.isInterstitialReady()) {
                            channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_READY, TYPE_INTERSTITIAL, INTERSTITIAL, NO_ERROR);
                            return;
                        }
                        IronSource.loadInterstitial();
                    }
                }
            }
            else if (adKind == TYPE_REWARDED_VIDEO) {
                if (info != null && info.containsKey("adSource") && info.get("adSource").equals("admob")) {
                    if (mRewardedVideoAd != null) {
                        if (mRewardedVideoAd.isLoaded()) {
                            channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_READY, TYPE_REWARDED_VIDEO, REWARDED, NO_ERROR);
                            return;
                        }
                        // The retry flag is armed before loading, so a no-fill failure of this
                        // load may switch once to the second ad unit.
                        bLoadTwice = true;
                        mRewardedVideoAd.loadAd(activity.getResources().getString(R.string.admob_rewarded_video_id), madeAdRequest(info));
                    }
                }
                else if (info != null && info.containsKey("adSource") && info.get("adSource").equals("facebook")) {
                    if (mFBRewardedVideoAd != null) {
                        if (mFBRewardedVideoAd.isAdLoaded() && !mFBRewardedVideoAd.isAdInvalidated()) {
                            channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_READY, TYPE_REWARDED_VIDEO, REWARDED, NO_ERROR);
                            return;
                        }
                        mFBRewardedVideoAd.loadAd();
                    }
                }
                else {
                    // This branch starts no load. READY is sent only when a video is already
                    // available; otherwise readiness comes later from
                    // onRewardedVideoAvailabilityChanged.
                    String sAdID = activity.getResources().getString(R.string.ironsource_rewarded_video_placement);
                    if (!sAdID.isEmpty()) {
                        if (IronSource.isRewardedVideoAvailable()) {
                            channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_READY, TYPE_REWARDED_VIDEO, REWARDED, NO_ERROR);
                        }
                    }
                }
            }
            else if (adKind == TYPE_NATIVE) {
                // Native ads ignore adSource and always use Facebook. READY or FAILED comes from
                // the listener set in initNative.
                if (mFBNativeAd != null) {
                    mFBNativeAd.loadAd();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For banners, the chosen view is made visible and starts loading; SHOW is sent by that view's
     * onAdLoaded, not here. Interstitial and rewarded ads are shown only when their ready check
     * passes. A call made while an ad is not ready does nothing and sends no callback.
     */
    @Override
    public void showChannelAd(int adKind, Hashtable<String, String> info) {
        this.showDebugLog(activity, "invoke showChannelAd");
        try {
            if (adKind == TYPE_BANNER) {
                if (info != null && info.containsKey("adSource") && info.get("adSource").equals("admob")) {
                    if (mAdView != null) {
                        mAdView.setVisibility(View.VISIBLE);
                        mAdView.loadAd(madeAdRequest(info));
                    }
                }
                else if (info != null && info.containsKey("adSource") && info.get("adSource").equals("facebook")) {
                    if (mFBAdView != null) {
                        mFBAdView.setVisibility(View.VISIBLE);
                        mFBAdView.loadAd();
                    }
                }
                else {
                    String sAdID = activity.getResources().getString(R.string.ironsource_banner_placement);
                    if (!sAdID.isEmpty()) {
                        // The placement string read above is passed to loadBanner as the placement
                        // name.
                        mIronAdView.setVisibility(View.VISIBLE);
                        IronSource.loadBanner(mIronAdView, sAdID);
                    }
                }

            }
            else if (adKind == TYPE_INTERSTITIAL) {
                if (info != null && info.containsKey("adSource") && info.get("adSource").equals("admob")) {
                    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
                else if (info != null && info.containsKey("adSource") && info.get("adSource").equals("facebook")) {
                    // The same readiness test as in loadChannelAd, so a loaded but invalidated
                    // Facebook ad is never shown.
                    if (mFBInterstitialAd != null && mFBInterstitialAd.isAdLoaded() && !mFBInterstitialAd.isAdInvalidated()) {
                        mFBInterstitialAd.show();
                    }
                }
                else {
                    String sAdID = activity.getResources().getString(R.string.ironsource_interstitial_placement);
                    if (!sAdID.isEmpty() && IronSource.isInterstitialReady()) {
                        IronSource.showInterstitial(sAdID);
                    }
                }
            }
            else if (adKind == TYPE_REWARDED_VIDEO) {
                if (info != null && info.containsKey("adSource") && info.get("adSource").equals("admob")) {
                    if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                        mRewardedVideoAd.show();
                    }
                }
                else if (info != null && info.containsKey("adSource") && info.get("adSource").equals("facebook")) {
                    if (mFBRewardedVideoAd != null && mFBRewardedVideoAd.isAdLoaded() && !mFBRewardedVideoAd.isAdInvalidated()) {
                        mFBRewardedVideoAd.show();
                    }
                }
                else {
                    String sAdID = activity.getResources().getString(R.string.ironsource_rewarded_video_placement);
                    if (!sAdID.isEmpty() && IronSource.isRewardedVideoAvailable()) {
                        IronSource.showRewardedVideo(sAdID);
                    }
                }
            }
            else if (adKind == TYPE_NATIVE) {
                // Facebook is the only native source. Views are filled from the ad's current
                // assets, so the ad should have reported READY first.
                if (mFBNativeAd != null) {
                    showNativeAd(mFBNativeAd);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destoryChannelAd(int adKind, Hashtable<String, String> info) {

    }

    /**
     * Returns early when the placement ID is empty. In that case mFBNativeAd stays null, no
     * container is inflated, and native load and show calls do nothing.
     */
    private void initNative(Context context) {
        String sAdID = context.getResources().getString(R.string.facebook_native_placement_id);
        if (sAdID.isEmpty()) {
            return;
        }
        mFBNativeAd = new NativeAd(context, sAdID);
        mFBNativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e(TAG, "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e(TAG, "Native ad failed to load: " + adError.getErrorMessage());

                // The Facebook error code is mapped to the shared codes; for example 1001 becomes
                // ERROR_CODE_NO_FILL (3).
                channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_FAILED, TYPE_NATIVE, NATIVE, convertFacebookErrorCode(adError.getErrorCode()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                Log.d(TAG, "Native ad is loaded and ready to be displayed!");

                channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_READY, TYPE_NATIVE, NATIVE, NO_ERROR);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d(TAG, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d(TAG, "Native ad impression logged!");
            }
        });

        // The container is added to the content frame as soon as the listener is set, before any
        // ad has loaded.
        inflateAd();
    }

    /**
     * Inflates the native container and centers it over the content frame by setting its width,
     * height and margins from the display size. The frame is passed as parent with attachToRoot
     * false. That gives the view FrameLayout layout params, which are MarginLayoutParams, so the
     * cast below holds.
     */
    private void inflateAd() {
        FrameLayout layout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        LayoutInflater layoutFlater = LayoutInflater.from(activity);
        mNativeAdLayout = (NativeAdLayout) layoutFlater.inflate(R.layout.view_ad_native, layout, false);

        // Resize the ad's container
        android.view.ViewGroup.MarginLayoutParams layoutParams = (android.view.ViewGroup.MarginLayoutParams) mNativeAdLayout.getLayoutParams();

        Display display = activity.getWindowManager().getDefaultDisplay();
        Configuration configuration = activity.getResources().getConfiguration();
        Point windowDimensions = new Point();
        display.getSize(windowDimensions);
        // Landscape uses half the screen width and portrait uses 85 percent. The height is then
        // derived from the width.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.width = (int) (windowDimensions.x * 0.5);
        }
        else {
            layoutParams.width = (int) (windowDimensions.x * 0.85);
        }
        // Worked example, portrait 1080x1920: width (int)(1080*0.85)=918, height
        // (int)(918/1.2)=765, leftMargin (1080-918)/2=81, topMargin (1920-765)/2=577. Landscape
        // 1920x1080: width 960, height 800, leftMargin 480, topMargin 140.
        layoutParams.height = (int) (layoutParams.width / 1.2);
        layoutParams.leftMargin = (windowDimensions.x - layoutParams.width) / 2;
        layoutParams.topMargin = (windowDimensions.y - layoutParams.height) / 2;
        mNativeAdLayout.setLayoutParams(layoutParams);
        layout.addView(mNativeAdLayout);
    }

    /**
     * Rebuilds the native ad views each time it is called. Any earlier registration is dropped,
     * the native_ad_layout view is inflated into the container, the text fields are filled from
     * the ad, and the views are registered for clicks and impressions.
     */
    private void showNativeAd(NativeAd nativeAd) {
        nativeAd.unregisterView();

        // Looked up from the whole activity, so native_ad_container must be present in its view
        // hierarchy. This replaces the reference that inflateAd stored.
        mNativeAdLayout = activity.findViewById(R.id.native_ad_container);

        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, mNativeAdLayout, false);
        // Old children are cleared first, so repeated shows do not stack ad views.
        mNativeAdLayout.removeAllViews();
        mNativeAdLayout.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mNativeAdLayout.setVisibility(View.VISIBLE);

        LinearLayout adChoicesContainer = activity.findViewById(R.id.ad_choices_container);
        // The options view is placed at index 0 of ad_choices_container after that container is
        // cleared, so only one is ever present.
        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, mNativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Only the title and the call-to-action button are clickable. The media and icon views are
        // passed to the SDK separately, so it can fill them.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Builds up to three banner views, one for each network whose ID is non-empty, and adds each
     * to the content frame. All three can exist together. Each listener makes its view visible and
     * sends SHOW on load, FAILED on error and CLICK on click; AdMob and IronSource also send
     * CLOSE.
     */
    private void initBanner() {
        String sAdID = activity.getResources().getString(R.string.facebook_banner_placement_id);
        if (!sAdID.isEmpty()) {
            FrameLayout layout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            LayoutInflater layoutFlater = LayoutInflater.from(activity);
            LinearLayout adContainer = (LinearLayout) layoutFlater.inflate(R.layout.facebook_ad_banner, layout, false);
            layout.addView(adContainer);

            // The Facebook banner uses the fixed 50-high size and sits inside the container
            // inflated from facebook_ad_banner.
            mFBAdView = new com.facebook.ads.AdView(activity, sAdID, AdSize.BANNER_HEIGHT_50);
            adContainer.addView(mFBAdView);

            mFBAdView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e(TAG, "banner ad failed to load: " + adError.getErrorMessage());
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_FAILED, TYPE_BANNER, BANNER, convertFacebookErrorCode(adError.getErrorCode()));
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    mFBAdView.setVisibility(View.VISIBLE);
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_SHOW, TYPE_BANNER, BANNER, NO_ERROR);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_CLICK, TYPE_BANNER, BANNER, NO_ERROR);
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }
        sAdID = activity.getResources().getString(R.string.admob_banner_id);
        if (!sAdID.isEmpty()) {

            FrameLayout layout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            LayoutInflater layoutFlater = LayoutInflater.from(activity);
            mAdView = (AdView) layoutFlater.inflate(R.layout.view_ad_banner, layout, false);
            layout.addView(mAdView);

            mAdView.setId(R.id.adView);
            mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_SHOW, TYPE_BANNER, BANNER, NO_ERROR);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The AdMob error code is forwarded without conversion.
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_FAILED, TYPE_BANNER, BANNER, errorCode);
                }

                @Override
                public void onAdOpened() {
                    // For banners, AdMob's opened event is reported as CLICK. The interstitial
                    // listener reports opened as SHOW instead.
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_CLICK, TYPE_BANNER, BANNER, NO_ERROR);
                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_CLOSE, TYPE_BANNER, BANNER, NO_ERROR);
                }
            });
        }
        sAdID = activity.getResources().getString(R.string.ironsource_banner_placement);
        if (!sAdID.isEmpty()) {

            FrameLayout layout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            LayoutInflater layoutFlater = LayoutInflater.from(activity);
            FrameLayout adContainer = (FrameLayout) layoutFlater.inflate(R.layout.ironsource_ad_banner, layout, false);
            layout.addView(adContainer);

            // The IronSource banner is inserted at index 0 of its container, at full width and
            // wrapped height.
            mIronAdView = IronSource.createBanner(activity, ISBannerSize.BANNER);
            FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            adContainer.addView(mIronAdView, 0, adLayoutParams);

            mIronAdView.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                    mIronAdView.setVisibility(View.VISIBLE);
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_SHOW, TYPE_BANNER, BANNER, NO_ERROR);
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                    Log.d(TAG, "onBannerAdLoadFailed: " + ironSourceError.getErrorCode() + " " + ironSourceError.getErrorMessage());
                    // IronSource codes are converted; for example 509 becomes ERROR_CODE_NO_FILL
                    // (3).
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_FAILED, TYPE_BANNER, BANNER, convertIronsourceErrorCode(ironSourceError.getErrorCode()));
                }

                @Override
                public void onBannerAdClicked() {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_CLICK, TYPE_BANNER, BANNER, NO_ERROR);
                }

                @Override
                public void onBannerAdScreenPresented() {

                }

                @Override
                public void onBannerAdScreenDismissed() {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_CLOSE, TYPE_BANNER, BANNER, NO_ERROR);
                }

                @Override
                public void onBannerAdLeftApplication() {

                }
            });
        }
    }

    /**
     * Prepares interstitials for each configured network. The listeners map displayed or opened
     * events to SHOW, dismissed or closed to CLOSE, clicks to CLICK and load errors to FAILED.
     * IronSource takes its listener through a static setter, so it is registered with the SDK
     * rather than with an ad object.
     */
    private void initInterstitial() {
        String sAdID = activity.getResources().getString(R.string.facebook_interstitial_placement_id);
        if (!sAdID.isEmpty()) {

            mFBInterstitialAd = new InterstitialAd(activity, sAdID);
            mFBInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_SHOW, TYPE_INTERSTITIAL, INTERSTITIAL, NO_ERROR);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_CLOSE, TYPE_INTERSTITIAL, INTERSTITIAL, NO_ERROR);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e(TAG, "interstitial ad failed to load: " + adError.getErrorMessage());
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_FAILED, TYPE_INTERSTITIAL, INTERSTITIAL, convertFacebookErrorCode(adError.getErrorCode()));
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_READY, TYPE_INTERSTITIAL, INTERSTITIAL, NO_ERROR);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_CLICK, TYPE_INTERSTITIAL, INTERSTITIAL, NO_ERROR);
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }
        sAdID = activity.getResources().getString(R.string.admob_interstitial_id);
        if (!sAdID.isEmpty()) {
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(activity);
            // The ad unit is read from the resource again, which gives the same value as sAdID.
            mInterstitialAd.setAdUnitId(activity.getResources().getString(R.string.admob_interstitial_id));
            mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_READY, TYPE_INTERSTITIAL, INTERSTITIAL, NO_ERROR);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_FAILED, TYPE_INTERSTITIAL, INTERSTITIAL, errorCode);
                }

                @Override
                public void onAdOpened() {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_SHOW, TYPE_INTERSTITIAL, INTERSTITIAL, NO_ERROR);
                }

                @Override
                public void onAdLeftApplication() {
                    // AdMob interstitials report leaving the app as CLICK, since this listener has
                    // no separate click event.
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_CLICK, TYPE_INTERSTITIAL, INTERSTITIAL, NO_ERROR);
                }

                @Override
                public void onAdClosed() {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_CLOSE, TYPE_INTERSTITIAL, INTERSTITIAL, NO_ERROR);
                }
            });
        }
        sAdID = activity.getResources().getString(R.string.ironsource_interstitial_placement);
        if (!sAdID.isEmpty()) {
            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialAdReady() {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_READY, TYPE_INTERSTITIAL, INTERSTITIAL, NO_ERROR);
                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                    Log.d(TAG, "onInterstitialAdLoadFailed: " + ironSourceError.getErrorCode() + " " + ironSourceError.getErrorMessage());
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_FAILED, TYPE_INTERSTITIAL, INTERSTITIAL, convertIronsourceErrorCode(ironSourceError.getErrorCode()));
                }

                @Override
                public void onInterstitialAdOpened() {

                }

                @Override
                public void onInterstitialAdClosed() {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_CLOSE, TYPE_INTERSTITIAL, INTERSTITIAL, NO_ERROR);
                }

                @Override
                public void onInterstitialAdShowSucceeded() {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_SHOW, TYPE_INTERSTITIAL, INTERSTITIAL, NO_ERROR);
                }

                @Override
                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                    Log.d(TAG, "onInterstitialAdShowFailed: " + ironSourceError.getErrorCode() + " " + ironSourceError.getErrorMessage());
                    // A show failure is reported with the same FAILED state as a load failure. The
                    // callback can tell them apart only by the error code and by when it arrives.
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_FAILED, TYPE_INTERSTITIAL, INTERSTITIAL, convertIronsourceErrorCode(ironSourceError.getErrorCode()));
                }

                @Override
                public void onInterstitialAdClicked() {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_CLICK, TYPE_INTERSTITIAL, INTERSTITIAL, NO_ERROR);
                }
            });
        }
    }

    /**
     * Prepares rewarded ads for each configured network. In every network, the reward event is
     * reported as SHOW: Facebook's completed, AdMob's onRewarded and IronSource's rewarded.
     * Closing is reported as CLOSE.
     */
    private void initRewardedVideo() {
        String sAdID = activity.getResources().getString(R.string.facebook_rewarded_video_placement_id);
        if (!sAdID.isEmpty()) {

            mFBRewardedVideoAd = new RewardedVideoAd(activity, sAdID);
            mFBRewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoCompleted() {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_SHOW, TYPE_REWARDED_VIDEO, REWARDED, NO_ERROR);
                }

                @Override
                public void onRewardedVideoClosed() {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_CLOSE, TYPE_REWARDED_VIDEO, REWARDED, NO_ERROR);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e(TAG, "rewarded video ad failed to load: " + adError.getErrorMessage());
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_FAILED, TYPE_REWARDED_VIDEO, REWARDED, convertFacebookErrorCode(adError.getErrorCode()));
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_READY, TYPE_REWARDED_VIDEO, REWARDED, NO_ERROR);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_CLICK, TYPE_REWARDED_VIDEO, REWARDED, NO_ERROR);
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }
        sAdID = activity.getResources().getString(R.string.admob_rewarded_video_id);
        if (!sAdID.isEmpty()) {
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
            mRewardedVideoAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_READY, TYPE_REWARDED_VIDEO, REWARDED, NO_ERROR);
                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_CLOSE, TYPE_REWARDED_VIDEO, REWARDED, NO_ERROR);
                }

                @Override
                public void onRewarded(RewardItem item) {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_SHOW, TYPE_REWARDED_VIDEO, REWARDED, NO_ERROR);
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_CLICK, TYPE_REWARDED_VIDEO, REWARDED, NO_ERROR);
                }

                // Worked example: the first load fails with 3, the second unit ID is non-empty and
                // the flag is armed. The flag is cleared, the second unit is loaded and nothing is
                // reported. If that load fails with 3 again, the flag is already cleared, so
                // FAILED with 3 is sent. A first failure with 2 skips the retry and sends FAILED
                // with 2.
                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    // On no fill, retry once with the backup ad unit
                    try {
                        String sOtherAdID = activity.getResources().getString(R.string.admob_rewarded_video_id2);
                        if (errorCode == ERROR_CODE_NO_FILL && !sOtherAdID.isEmpty() && bLoadTwice) {
                            bLoadTwice = false;
                            // The retry passes null to madeAdRequest, which ignores its argument.
                            mRewardedVideoAd.loadAd(activity.getResources().getString(R.string.admob_rewarded_video_id2), madeAdRequest(null));
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached when the retry is not taken or reading the second unit ID throws;
                    // the AdMob code is forwarded unconverted.
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_FAILED, TYPE_REWARDED_VIDEO, REWARDED, errorCode);
                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            });
        }
        sAdID = activity.getResources().getString(R.string.ironsource_rewarded_video_placement);
        if (!sAdID.isEmpty()) {
            IronSource.setRewardedVideoListener(new RewardedVideoListener() {
                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_CLOSE, TYPE_REWARDED_VIDEO, REWARDED, NO_ERROR);
                }

                // Only a change to available sends READY. A change to unavailable sends nothing.
                @Override
                public void onRewardedVideoAvailabilityChanged(boolean available) {
                    if (available) {
                        channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_READY, TYPE_REWARDED_VIDEO, REWARDED, NO_ERROR);
                    }
                }

                @Override
                public void onRewardedVideoAdStarted() {

                }

                @Override
                public void onRewardedVideoAdEnded() {

                }

                @Override
                public void onRewardedVideoAdRewarded(Placement placement) {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_SHOW, TYPE_REWARDED_VIDEO, REWARDED, NO_ERROR);
                }

                @Override
                public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                    Log.d(TAG, "onRewardedVideoAdShowFailed: " + ironSourceError.getErrorCode() + " " + ironSourceError.getErrorMessage());
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_FAILED, TYPE_REWARDED_VIDEO, REWARDED, convertIronsourceErrorCode(ironSourceError.getErrorCode()));
                }

                @Override
                public void onRewardedVideoAdClicked(Placement placement) {
                    channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_CLICK, TYPE_REWARDED_VIDEO, REWARDED, NO_ERROR);
                }
            });
        }
    }

    /**
     * Package-private. It hides the native container with GONE, so it takes no layout space, and
     * unregisters the views without destroying the ad, so the ad can be loaded again. CLOSE is
     * sent even if nothing was shown.
     */
    void closeNativeAd() {
        if (mFBNativeAd != null) {
            mFBNativeAd.unregisterView();
        }
        if (mNativeAdLayout != null) {
            mNativeAdLayout.setVisibility(View.GONE);
        }
        channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_CLOSE, TYPE_NATIVE, NATIVE, NO_ERROR);
    }

    /**
     * Hides every banner view that exists, using INVISIBLE, which keeps its layout space. The
     * views are not destroyed, so showChannelAd can load them again. One CLOSE is sent, whatever
     * number of banners existed.
     */
    void closeBannerAd() {
        if (mFBAdView != null) {
            mFBAdView.setVisibility(View.INVISIBLE);
        }
        if (mAdView != null) {
            mAdView.setVisibility(View.INVISIBLE);
        }
        if (mIronAdView != null) {
            mIronAdView.setVisibility(View.INVISIBLE);
        }

        channelAdResult(ChannelAdCallbackListener.CHANNEL_AD_CLOSE, TYPE_BANNER, BANNER, NO_ERROR);
    }

    /**
     * Only the state, format name and error code reach the listener; nChannelAdKind is not
     * forwarded. Exceptions thrown by the listener are caught here and do not reach the ad SDK
     * callback that triggered the event.
     */
    private void channelAdResult(int nCallBackState, int nChannelAdKind, String adTypeName, int errorCode) {
        try {
            if (channelAdCallbackListener != null) {
                channelAdCallbackListener.onAdCallBack(nCallBackState, adTypeName, errorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Context is ignored; the message is logged at info level under TAG.
     */
    private void showDebugLog(Context context, String message) {
        Log.i(TAG, message);
    }

    /**
     * Maps Facebook codes onto the shared set: 1000 to network error (2), 1001 to no fill (3),
     * 1002 to invalid request (1). Any other code, for example 2001, becomes internal error (0).
     */
    private int convertFacebookErrorCode(int nFBErrorCode) {
        switch (nFBErrorCode) {
            case 1000:
                return ERROR_CODE_NETWORK_ERROR;
            case 1001:
                return ERROR_CODE_NO_FILL;
            case 1002:
                return ERROR_CODE_INVALID_REQUEST;
        }

        return ERROR_CODE_INTERNAL_ERROR;
    }

    /**
     * Maps IronSource codes: 509 and 606 to no fill (3), 520 to network error (2), 524 and 526 to
     * invalid request (1). Any other code becomes internal error (0).
     */
    private int convertIronsourceErrorCode(int nIronsourceErrorCode) {
        switch (nIronsourceErrorCode) {
            case 509:
                return ERROR_CODE_NO_FILL;
            case 520:
                return ERROR_CODE_NETWORK_ERROR;
            case 524:
                return ERROR_CODE_INVALID_REQUEST;
            case 526:
                return ERROR_CODE_INVALID_REQUEST;
            case 606:
                return ERROR_CODE_NO_FILL;
        }

        return ERROR_CODE_INTERNAL_ERROR;
    }
}
