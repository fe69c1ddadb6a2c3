/*
 * Tests that game events from AnalyticsSDK reach Firebase, Facebook, Kochava and Flurry with their
 * parameters and the current user id, both before and after a guest login. It also checks that
 * logEventOnce logs each key only once.
 */
package org.cocos2dx.plugin;

import android.os.Bundle;
import android.util.Pair;

import com.dallalia.mobile.runtime.AloneActivity;
import com.dallalia.mobile.statistic.DallaliaStatistic;
import com.dallalia.sdk.plugin.AppProtocol;
import com.dallalia.sdk.plugin.DallaliaPluginWrapper;
import com.dallalia.testing.GameTestRunner;
import com.dallalia.testing.SdkCallbacks;
import com.dallalia.testing.TestUtil;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.util.Hashtable;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(GameTestRunner.class)
public class AnalyticsSDKTest {

    /**
     * Last item of a list; the events are recorded in order, so this is the event just logged.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** The game logs an event; every analytics service got it, with its parameter and the user id. */
    private static void logAndCheck(AnalyticsSDK analytics, String userId) {
        Hashtable<String, String> info = new Hashtable<>();
        info.put("table", "7");
        analytics.logEvent("join_table", info);
        Pair<String, Bundle> firebase = last(FirebaseAnalytics.loggedEvents());
        Pair<String, Bundle> facebook = last(AppEventsLogger.loggedEvents());
        Tracker.Event kochava = last(Tracker.sentEvents());
        // Firebase and Facebook receive the parameters as a Bundle, Kochava as custom data, and
        // Flurry receives an equal Hashtable.
        assertEquals("join_table 7", firebase.first + " " + firebase.second.getString("table"));
        assertEquals("join_table 7", facebook.first + " " + facebook.second.getString("table"));
        assertEquals("join_table 7 " + userId, kochava.name + " " + kochava.custom.get("table") + " " + kochava.userId);
        assertEquals(new Pair<>("join_table", info), last(FlurryAgent.loggedEvents()));
        // All three services that take a user id hold the same one.
        assertEquals(userId + userId + userId, FirebaseAnalytics.userId() + FlurryAgent.userId() + AppEventsLogger.getUserID());
    }

    @Test
    public void gameEventsReachEveryAnalyticsServiceWithTheUserId() {
        AloneActivity activity = TestUtil.startGame();
        AnalyticsSDK analytics = new AnalyticsSDK(activity);
        // Creating the SDK reports it to the activity as a ready plugin.
        assertEquals("onPluginReady " + AnalyticsSDK.class.getName(), last(ShadowLog.getLogsForTag("AppActivity")).msg);
        // Before any login the user id is "0".
        logAndCheck(analytics, "0");

        SdkCallbacks callbacks = new SdkCallbacks();
        DallaliaPluginWrapper.init(activity, callbacks);
        AppProtocol.getInstance().login(1001, AppProtocol.LOGINTYPE.LOGINTYPE_GUEST, null);
        // Waits for the single login callback before checking the user id again.
        callbacks.await(1);
        logAndCheck(analytics, String.valueOf(AppProtocol.getInstance().getUserId()));
    }

    @Test
    public void logEventOnceLogsAnEventOnlyTheFirstTime() {
        TestUtil.startGame();
        int before = FirebaseAnalytics.loggedEvents().size();
        // The first argument is the key checked for repeats; the second call with it logs nothing,
        // so only two events are added.
        DallaliaStatistic.getInstance().logEventOnce("first_hall", "SEA_FIRST_HALL", new Bundle());
        DallaliaStatistic.getInstance().logEventOnce("first_hall", "SEA_FIRST_HALL", new Bundle());
        DallaliaStatistic.getInstance().logEventOnce("first_game", "SEA_FIRST_GAME", new Bundle());
        List<Pair<String, Bundle>> events = FirebaseAnalytics.loggedEvents();
        assertEquals(before + 2, events.size());
        assertEquals("SEA_FIRST_HALL", events.get(before).first);
        assertEquals("SEA_FIRST_GAME", events.get(before + 1).first);
    }
}
