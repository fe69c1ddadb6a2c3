/*
 * Exercises the app's start path under Robolectric. The first test runs StartApp's full launch and
 * checks that AloneActivity stays up and MCAgent holds it. It also checks that the SDK took the
 * Facebook plug-in and environment 1 from the assets, that the product list was fetched, that the
 * deep link reached the launch parameters, and that both start events were logged. The other tests
 * check that a boolean debug flag and an app without meta-data still load, that a splash with the
 * permission already granted opens AloneActivity without asking, and that a splash brought to
 * front only finishes.
 */
package com.dallalia.mobile.runtime;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Pair;

import com.dallalia.sdk.DallaliaSDKManager;
import com.dallalia.sdk.core.Configurator;
import com.dallalia.sdk.payment.PaymentManager;
import com.dallalia.sdk.plugin.facebookgoogle.FacebookPlugin;
import com.dallalia.sdk.utils.ChannelConfigurator;
import com.dallalia.sdk.utils.Utils;
import com.dallalia.testing.GameTestRunner;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.uc108.mobile.library.mcagent.BusinessUtils;
import com.uc108.mobile.library.mcagent.MCAgent;
import com.uc108.mobile.library.mcagent.struct.LaunchParamInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GameTestRunner.class)
public class AppStartTest {

    @Test
    public void startReachesAloneActivityWithTheSdkInitialisedFromTheAssets() {
        Intent launch = StartApp.launchIntent();
        // Output goes to a null stream; only the returned controller is used.
        AloneActivity alone = StartApp.run(launch, new PrintStream(OutputStream.nullOutputStream())).get();

        assertFalse(alone.isFinishing());
        assertEquals(alone, MCAgent.activity);
        assertTrue(DallaliaSDKManager.getInstance().getPlugin() instanceof FacebookPlugin);
        assertEquals(1, DallaliaSDKManager.getInstance().getConfigurator().getEnvironment());
        assertTrue(PaymentManager.getInstance().getPaymentConfig().getSkulist().contains("com.dallalia.mobile.domino.asgp.gold10"));
        // The server's request log must include the product-list call made during start.
        assertTrue(GameServer.start().requests().toString().contains("/api/googleid/getlist"));
        LaunchParamInfo info = (LaunchParamInfo) BusinessUtils.getLaunchParamInfo();
        assertEquals(launch.getData().toString(), info.content);
        // decodeShareUrl recovers the text that StartApp encoded into the deep link.
        assertEquals("room=42", BusinessUtils.decodeShareUrl(info.content));
        List<String> events = new ArrayList<>();
        for (Pair<String, ?> e : FirebaseAnalytics.loggedEvents()) {
            events.add(e.first);
        }
        // Passing the event list as the message shows what was logged if the check fails.
        assertTrue(events.toString(), events.contains("SEA_HALL_START_SPLASHACTIVITY"));
        assertTrue(events.toString(), events.contains("SEA_HALL_START_ALONEACTIVITY"));
    }

    @Test
    public void configWithDebugAsBooleanAndAppWithoutMetaDataLoad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing metaData leaves meta-data lookups with nothing to find, so GameDebugMode must
        // read as false.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        String config = new String(app.getAssets().open("comfunsdkconfig.json").readAllBytes(), "UTF-8");
        File zip = new File(app.getCacheDir(), "variant.zip");
        // Builds a zip whose assets folder holds the edited config and an empty channel config.
        // The wrapper context below serves its assets only from this zip and takes everything else
        // from the app.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/comfunsdkconfig.json"));
            // Turns the numeric debug flag into a boolean; both loaders must still report
            // environment 1.
            out.write(config.replace("\"debug\": 1", "\"debug\": true").getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("assets/ChannelConfig.json"));
            out.write("{}".getBytes("UTF-8"));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(zip.getPath());
        Context variant = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };

        Configurator configurator = new Configurator();
        configurator.loadConfiguration(variant);
        ChannelConfigurator.getInstance().loadConfiguration(variant);
        assertEquals(1, configurator.getEnvironment());
        assertEquals(1, ChannelConfigurator.getInstance().getEnvironment());
        assertFalse(Utils.getMetaInfoDataBoolean("GameDebugMode"));
    }

    @Test
    public void grantedPermissionOpensAloneActivityWithoutAsking() {
        // The permission is granted before the splash is built, so its onCreate finds it granted
        // and requests nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup();
        assertNull(shadowOf(splash.get()).getLastRequestedPermission());
        // Advances the main looper by 100 ms so that delayed work posted by the splash runs.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(AloneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void relaunchBroughtToFrontOnlyFinishes() {
        // This flag marks a launch that only brought an existing task forward. The splash must
        // finish and start nothing.
        Intent relaunch = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, relaunch).setup();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertTrue(splash.get().isFinishing());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
