/*
 * Bridges the game's ad plugin calls to a channel ad SDK and reports ad events back through
 * AdsWrapper. Construction registers a lifecycle listener with PluginWrapper and initialises the
 * SDK on the main thread with a callback that turns SDK event codes into wrapper result codes. The
 * load, show and destroy methods log the request's type and map, then post the matching SDK call
 * to the main thread. The listener forwards activity pause, resume and destroy to the SDK. The
 * InterfaceAds methods showAds, hideAds, queryPoints and spendPoints do nothing, so ads are driven
 * only through the channel methods here.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dallalia.mobile.adsdk.ChannelAdCallbackListener;
import com.dallalia.mobile.adsdk.ChannelAdSdk;

import java.util.Hashtable;

public class AdvertSDK implements InterfaceAds {
    protected static String TAG = "AdvertSDK";
    private Context mContext;
    private static boolean isDebug = false;

    public static final int AD_TYPE_BANNER = 1; // 横幅
    public static final int AD_TYPE_INSERTSCREEN = 2; // 插屏


    public AdvertSDK(Context context) {
        this.mContext = context;
        // mPluginListener is set by a field initializer, which runs before the constructor body,
        // so the listener registered here is never null.
        PluginWrapper.addListener(this.mPluginListener);
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                // This callback is the only path in the class by which ad events reach AdsWrapper,
                // and it reports with this plugin instance as the source.
                ChannelAdSdk.initWithCallback(context, new ChannelAdCallbackListener() {
                    @Override
                    public void onAdCallBack(int i, String str, int errorCode) {
                        Log.d(TAG, "adcallback i=" + i + ", str=" + str);
                        // map channel SDK result codes to the wrapper's result codes; unknown codes pass through
                        int nresultid = i;
                        switch (i) {
                            case ChannelAdCallbackListener.CHANNEL_AD_SHOW:
                                // For example, a CHANNEL_AD_CLICK event is reported as 4 and
                                // CHANNEL_AD_READY as 1, while any code without a case keeps its
                                // SDK value.
                                nresultid = 3;
                                break;
                            case ChannelAdCallbackListener.CHANNEL_AD_FAILED:
                                nresultid = 2;
                                break;
                            case ChannelAdCallbackListener.CHANNEL_AD_CLICK:
                                nresultid = 4;
                                break;
                            case ChannelAdCallbackListener.CHANNEL_AD_READY:
                                nresultid = 1;
                                break;
                            case ChannelAdCallbackListener.CHANNEL_AD_CLOSE:
                                nresultid = 5;
                                break;
                            default:
                                break;

                        }
                        // Only the event code is remapped; the message string and error code are
                        // passed through unchanged.
                        AdsWrapper.onAdSdkResult(AdvertSDK.this, nresultid, str, errorCode);
                    }
                });

            }
        });

    }

    private PluginListener mPluginListener = new PluginListener() {
        @Override
        public void onPause() {
            ChannelAdSdk.onActivityPause(mContext);
        }

        @Override
        public void onDestroy() {
            // Here `this` is the anonymous listener, the same object the constructor registered,
            // so it receives no lifecycle calls after destroy.
            PluginWrapper.removeListener(this);
            ChannelAdSdk.onActivityDestory(mContext);

        }

        @Override
        public void onNewIntent(Intent intent) {

        }

        @Override
        public void onResume() {
            ChannelAdSdk.onActivityResume(mContext);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Returns true for every request without looking at the result.
            return true;
        }
    };


    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {

    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    @Override
    public String getPluginVersion() {
        return "2.1.20191022.0";
    }

    @Override
    public String getSDKVersion() {
        return ChannelAdSdk.getSDKVersion();
    }

    public void loadChannelAd(final int type, final Hashtable<String, String> info) {
        Log.d(TAG, "loadChannelAD");

        // The info map must not be null, because info.size() would throw before anything is posted
        // to the main thread.
        Log.d(TAG, "type=" + type + " size=" + info.size());
        for (String key : info.keySet()) {
            String value = info.get(key);
            Log.d(TAG, "map[" + key + ", " + value + "]");
        }
        // The runnable captures the same Hashtable the caller passed, so changes the caller makes
        // before it runs are what the SDK sees.
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                ChannelAdSdk.loadChannelAd(type, info);
            }
        });
    }

    public void showChannelAd(final int type, final Hashtable<String, String> info) {
        Log.d(TAG, "showChannelAd");

        Log.d(TAG, "type=" + type + " size=" + info.size());
        for (String key : info.keySet()) {
            String value = info.get(key);
            Log.d(TAG, "map[" + key + ", " + value + "]");
        }
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                ChannelAdSdk.showChannelAd(type, info);
            }
        });
    }

    public void destroyChannelAd(final int type, final Hashtable<String, String> info) {
        Log.d(TAG, "destroyChannelAd");

        Log.d(TAG, "type=" + type + " size=" + info.size());
        for (String key : info.keySet()) {
            String value = info.get(key);
            Log.d(TAG, "map[" + key + ", " + value + "]");
        }
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ChannelAdSdk.destoryChannelAd(type, info);
            }
        });
    }

    /**
     * Posts the SDK's exit call to the main thread; no plugin state changes here.
     */
    public void exitAdSDK() {
        Log.d(TAG, "exitAdSdk");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ChannelAdSdk.onExit();
            }
        });
    }

    public void closeNativeAd() {
        Log.d(TAG, "closeNativeAd");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ChannelAdSdk.closeNativeAd();
            }
        });
    }

    public void closeBannerAd() {
        Log.d(TAG, "closeBannerAd");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ChannelAdSdk.closeBannerAd();
            }
        });
    }

    @Override
    public void showAds(Hashtable<String, String> info, int pos) {
        // default do nothing
    }

    @Override
    public void hideAds(Hashtable<String, String> info) {
        // default do nothing
    }

    @Override
    public void queryPoints() {
        // default do nothing
    }

    @Override
    public void spendPoints(int points) {
        // default do nothing
    }
}
