/*
 * Tests that AdvertSDK drives the ad networks and reports each event back to the game through
 * AdsWrapper.onAdSdkResult. Each test starts the game with start, creates the SDK on its activity,
 * and reads results with got, which runs the main looper and returns only results not yet seen.
 * The results come as "code kind errorCode": loading yields 1, showing yields 3, closing yields 5,
 * a failed load 2 with an error code from the network's own code, and a click 4. Ad types 1 to 4
 * are banner, interstitial, rewarded and native. The activity is destroyed after each test unless
 * the test already did it.
 */
package org.cocos2dx.plugin;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dallalia.mobile.adsdk.R;
import com.dallalia.mobile.runtime.AloneActivity;
import com.dallalia.mobile.runtime.StartApp;
import com.dallalia.testing.GameTestRunner;
import com.dallalia.testing.TestUtil;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GameTestRunner.class)
public class AdvertSDKTest {
    private ActivityController<AloneActivity> game;
    private AdvertSDK ads;
    /**
     * Number of results got has already returned, so each call reports only what is newer.
     */
    private int seen;

    private void start() {
        game = StartApp.run(StartApp.launchIntent(), new PrintStream(OutputStream.nullOutputStream()));
        ads = new AdvertSDK(game.get());
        // Discards any results from the start-up so the first check in a test sees only its own
        // calls.
        got();
    }

    @After
    public void closeGame() {
        // Some tests destroy the activity themselves; destroying it twice is skipped.
        if (!game.get().isDestroyed()) {
            game.pause().stop().destroy();
        }
    }

    /** Runs the main looper; what AdsWrapper handed the game since the last look, as "code msg errorCode". */
    private List<String> got() {
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> all = TestUtil.game("AdsWrapper.onAdSdkResult");
        List<String> out = new ArrayList<>();
        for (JSONObject r : all.subList(seen, all.size())) {
            out.add(r.optInt("code") + " " + r.optString("msg") + " " + r.optInt("errorCode"));
        }
        seen = all.size();
        return out;
    }

    /**
     * Ad info naming the source; ironsource is what the SDK uses when adSource is missing, so no
     * key is set for it.
     */
    private static Hashtable<String, String> from(String source) {
        Hashtable<String, String> info = new Hashtable<>();
        if (!source.equals("ironsource")) {
            info.put("adSource", source);
        }
        return info;
    }

    /** How often ChannelAdSdk got this activity lifecycle call (it logs each). */
    private static int calls(String lifecycle) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ChannelAdSdkPlugin")) {
            n += item.msg.equals("invoke onActivity" + lifecycle) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void gameLoadsShowsAndClosesEachAdKindFromEachSource() {
        start();
        // Every source goes through the same sequence: banner gives load and show, while
        // interstitial and rewarded also give a close (code 5) after the show.
        for (String source : new String[]{"admob", "facebook", "ironsource"}) {
            List<String> results = new ArrayList<>();
            for (int type = 1; type <= 3; type++) {
                ads.loadChannelAd(type, from(source));
                results.addAll(got());
                ads.showChannelAd(type, from(source));
                results.addAll(got());
            }
            assertEquals(source, Arrays.asList("1 banner -1", "3 banner -1", "1 interstitial -1", "3 interstitial -1",
                    "5 interstitial -1", "1 rewarded -1", "3 rewarded -1", "5 rewarded -1"), results);
        }
        ads.loadChannelAd(4, from("facebook"));
        assertEquals(Collections.singletonList("1 native -1"), got());
        ads.showChannelAd(4, from("facebook"));
        // A native ad reports no result when shown; it shows in its container, with the title
        // built from the placement id.
        assertEquals(Collections.emptyList(), got());
        View nativeAd = game.get().findViewById(R.id.native_ad_container);
        assertEquals(View.VISIBLE, nativeAd.getVisibility());
        assertEquals("Advertiser " + game.get().getString(R.string.facebook_native_placement_id),
                ((TextView) nativeAd.findViewById(R.id.native_ad_title)).getText().toString());

        ads.closeNativeAd();
        ads.closeBannerAd();
        // Closing gives code 5 for the native and banner ads, and the container is hidden.
        assertEquals(Arrays.asList("5 native -1", "5 banner -1"), got());
        assertEquals(View.GONE, nativeAd.getVisibility());
        // Destroying an ad and exiting the SDK do not report anything to the game.
        ads.destroyChannelAd(2, from("admob"));
        ads.exitAdSDK();
        assertEquals(Collections.emptyList(), got());

        // Lifecycle calls are forwarded to the channel plugin once each.
        game.pause();
        assertEquals(1, calls("Pause"));
        game.resume();
        assertEquals(1, calls("Resume"));
    }

    @Test
    public void loadFailuresReachTheGameWithEachSourcesErrorCodeAndAClickIsCode4() {
        start();
        // Each case is "source networkCode expectedErrorCode": "facebook 1000 2" fails the next
        // Facebook load with 1000 and expects "2 interstitial 2".
        for (String c : new String[]{"facebook 1000 2", "facebook 1001 3", "facebook 1002 1", "facebook 2001 0",
                "ironsource 509 3", "ironsource 520 2", "ironsource 524 1", "ironsource 526 1", "ironsource 606 3",
                "ironsource 508 0", "admob 2 2", "admob 3 3"}) {
            String[] p = c.split(" ");
            int code = Integer.parseInt(p[1]);
            if (p[0].equals("facebook")) {
                AudienceNetworkAds.failNextLoad(code);
            } else if (p[0].equals("admob")) {
                MobileAds.failNextLoad(code);
            } else {
                IronSource.failNextLoad(code);
            }
            ads.loadChannelAd(2, from(p[0]));
            assertEquals(c, Collections.singletonList("2 interstitial " + p[2]), got());
        }
        ads.showChannelAd(1, from("admob"));
        got();
        // A click on the shown banner reports code 4.
        game.get().findViewById(R.id.adView).performClick();
        assertEquals(Collections.singletonList("4 banner -1"), got());
    }

    @Test
    public void admobRewardedNoFillRetriesOnceWithTheBackupUnit() {
        start();
        // A single failure with 3 is retried with the backup unit, so the load still succeeds.
        MobileAds.failNextLoad(3);
        ads.loadChannelAd(3, from("admob"));
        assertEquals(Collections.singletonList("1 rewarded -1"), got());
        ads.showChannelAd(3, from("admob"));
        got();

        // With two failures in a row the retry fails too, and the game gets code 2 with error 3.
        MobileAds.failNextLoad(3);
        MobileAds.failNextLoad(3);
        ads.loadChannelAd(3, from("admob"));
        assertEquals(Collections.singletonList("2 rewarded 3"), got());
        // Failure code 2 is not retried, so one failure is enough.
        MobileAds.failNextLoad(2);
        ads.loadChannelAd(3, from("admob"));
        assertEquals(Collections.singletonList("2 rewarded 2"), got());
    }

    @Test
    public void destroyRemovesThePluginListenerAndReleasesTheFacebookAds() {
        start();
        game.pause().stop().destroy();
        // The channel plugin logs the destroy under this name.
        assertEquals(1, calls("Destory"));
        // After destroy the plugin listener is gone: a resume reaches no plugin and a Facebook
        // load returns nothing.
        PluginWrapper.onResume();
        assertEquals(0, calls("Resume"));
        ads.loadChannelAd(2, from("facebook"));
        assertEquals(Collections.emptyList(), got());
    }
}
