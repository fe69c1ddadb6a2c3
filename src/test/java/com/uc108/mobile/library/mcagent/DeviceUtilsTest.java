/*
 * Drives DeviceUtils and MCAgent inside a started game and checks what the game is told. Each
 * native notice is read back as JSON from the "Game" log through TestUtil.game. Permission prompts
 * are answered by replaying onRequestPermissionsResult on the activity with the request code the
 * code under test used, after setting Robolectric's permission state to match. Robolectric shadows
 * supply location fixes, media lengths, wifi, connectivity and telephony state. Each test starts
 * the game and calls nativeReady before anything else, and pauses the agent at the end.
 */
package com.uc108.mobile.library.mcagent;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Surface;

import com.dallalia.testing.GameTestRunner;
import com.dallalia.testing.TestUtil;
import com.uc108.mobile.library.mcagent.struct.GameBatteryInfo;
import com.uc108.mobile.mdevicebase.Identification;
import com.uc108.mobile.mdevicebase.struct.HardwareInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GameTestRunner.class)
public class DeviceUtilsTest {
    /**
     * The resumed game activity; permission requests and started intents are read from its shadow.
     */
    private Activity activity;
    /**
     * Used to grant or deny permissions and to switch whether started activities must resolve.
     */
    private ShadowApplication app;

    @Before
    public void start() {
        activity = TestUtil.startGame();
        app = shadowOf(RuntimeEnvironment.getApplication());
        MCAgent.nativeReady(); // the game's natives are up
    }

    @After
    public void leave() {
        MCAgent.onPause(activity); // DeviceUtils' statics outlive this test's Application
    }

    /** Waits until the game has received the n-th notice of that name and returns it. */
    private static JSONObject game(String name, int n) {
        // n counts from 1 over every notice of that name logged so far, so the second location
        // result is read with n = 2.
        TestUtil.waitFor(() -> TestUtil.game(name).size() >= n);
        return TestUtil.game(name).get(n - 1);
    }

    private void answerPermission(String permission, int requestCode, boolean grant) {
        // Checks that the pending request is for this permission, looking only at its first entry.
        assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        if (grant) {
            // A denial leaves the permission state untouched, so a permission granted earlier
            // stays granted.
            app.grantPermissions(permission);
        }
        activity.onRequestPermissionsResult(requestCode, new String[]{permission},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Runs the callbacks posted to the main looper before returning.
        ShadowLooper.idleMainLooper();
    }

    private static void fix(Activity activity, String provider, double longitude, double latitude) {
        Location location = new Location(provider);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        // The fix is stored per provider, so GPS and network fixes are independent.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, location);
    }

    @Test
    public void gameAsksForTheLocationAndGetsItOnceThePlayerAllows() throws Exception {
        fix(activity, LocationManager.GPS_PROVIDER, 55.25, 25.5);
        DeviceUtils.getLocation(5);
        // Location prompts use request code 2, while the voice prompt below uses 1.
        answerPermission(Manifest.permission.ACCESS_FINE_LOCATION, 2, true);

        JSONObject result = game("nativeOnLocationResult", 1);
        assertEquals(5, result.getInt("handler"));
        // success 0 comes with the fix: longitude 55.25, latitude 25.5.
        assertEquals(0, result.getInt("success"));
        assertEquals(55.25, result.getDouble("longitude"), 0);
        assertEquals(25.5, result.getDouble("latitude"), 0);
    }

    @Test
    public void locationRefusedOrUnknownGivesItsCode() throws Exception {
        DeviceUtils.getLocation(6);
        answerPermission(Manifest.permission.ACCESS_FINE_LOCATION, 2, false);
        // A refusal gives success -1 with zero coordinates; comparing the whole string also pins
        // the key order.
        assertEquals("{\"handler\":6,\"success\":-1,\"longitude\":0,\"latitude\":0}", game("nativeOnLocationResult", 1).toString());

        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceUtils.getLocation(7); // allowed: no question, but the device has no fix
        // With the permission held and no fix set for any provider, the result is -2.
        assertEquals(-2, game("nativeOnLocationResult", 2).getInt("success"));

        // A fix from the network provider alone is enough to answer.
        fix(activity, LocationManager.NETWORK_PROVIDER, 1.5, 2.5);
        DeviceUtils.getLocation(8);
        assertEquals(1.5, game("nativeOnLocationResult", 3).getDouble("longitude"), 0);
    }

    @Test
    public void idsAreKeptInTheEncryptedAccountKeyFileAndStorageIsAskedFor() throws Exception {
        assertTrue(DeviceUtils.accessExternalStorage()); // granted at start
        app.denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission denied, the check returns false and also sends the game a request
        // notice, awaited next.
        assertFalse(DeviceUtils.accessExternalStorage());
        game("nativeOnRequestExternalStoragePermission", 1);

        Identification id = DeviceUtils.getIdentification();
        id.onRequestPermissionExternalStorage(false, false); // refused: the app's own key file (made if missing)
        id.onRequestPermissionExternalStorage(true, true); // allowed: copied out to the shared folder
        String mac = DeviceUtils.getMacAddress();
        File inside = new File(id.getAccountKeyFilePathInside());
        assertFalse(mac.isEmpty());
        // ISO-8859-1 maps each byte to one char, so the binary file can be searched for the MAC as
        // plain text.
        assertFalse(new String(Files.readAllBytes(inside.toPath()), "ISO-8859-1").contains(mac));

        assertTrue(inside.delete()); // a second reader finds the shared copy and restores the app's own
        HardwareInfo again = new Identification(activity, false).getHardwareInfoByAccountKeyFile(inside.getPath());
        assertTrue(inside.exists());
        assertEquals(mac, again.macAddress);
        // Every hardware field read back from the shared copy equals the value DeviceUtils reports
        // now.
        assertEquals(DeviceUtils.getIMEI(), again.deviceID);
        assertEquals(DeviceUtils.getSystemId(), again.androidID);
        assertEquals(DeviceUtils.getHallUniqueID(), again.hallUniqueID);
        assertEquals(DeviceUtils.getNewDeviceID(), again.newDeviceID);
    }

    @Test
    public void voiceIsRecordedThenPlayedStoppedOrFailed() throws Exception {
        // Without RECORD_AUDIO, starting fails and raises the prompt answered next.
        assertFalse(DeviceUtils.startVoiceRecording());
        answerPermission(Manifest.permission.RECORD_AUDIO, 1, true);
        assertTrue(DeviceUtils.startVoiceRecording());
        // Advancing the clock 1500 ms makes the recorded duration exactly 1500.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        VoiceHelper.VoiceRecordResult voice = (VoiceHelper.VoiceRecordResult) DeviceUtils.finishVoiceRecording();
        assertTrue(voice.success);
        assertEquals(1500, voice.duration);
        assertTrue(new File(voice.path).exists());
        // A second finish, with no recording in progress, reports failure.
        assertFalse(((VoiceHelper.VoiceRecordResult) DeviceUtils.finishVoiceRecording()).success);

        // the device can play the recorded file, 800 ms long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.path), new ShadowMediaPlayer.MediaInfo(800, 0));
        DeviceUtils.playVoice(voice.path, 3);
        // One second of looper time passes the 800 ms length, so playback ends with reason
        // "finish".
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("{\"handler\":3,\"reason\":\"finish\"}", game("nativeOnFinishVoicePlaying", 1).toString());

        DeviceUtils.playVoice(voice.path, 4);
        // Stopping before the end reports reason "stop" instead.
        DeviceUtils.stopVoicePlaying();
        ShadowLooper.idleMainLooper();
        assertEquals("stop", game("nativeOnFinishVoicePlaying", 2).getString("reason"));

        DeviceUtils.playVoice(voice.path + ".missing", 5);
        // A missing file reports "error" without any looper time passing.
        assertEquals("{\"handler\":5,\"reason\":\"error\"}", game("nativeOnFinishVoicePlaying", 3).toString());
    }

    @Test
    public void intentsOpenBrowserUrlEmailAppAndInstaller() throws Exception {
        // Drops intents started while the game launched, so each getNextStartedActivity below sees
        // only this test's intents.
        shadowOf(activity).clearNextStartedActivities();
        DeviceUtils.openBrowser("https://www.example.com/a");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/a", browser.getDataString());
        DeviceUtils.openURL("market://details?id=x", "com.android.vending");
        // Given a package, openURL sets it on the intent.
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getPackage());

        DeviceUtils.openEmail("help@example.com", "Subject", "Body", 9);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
        // With checkActivities on, Robolectric throws when no activity resolves the intent, and
        // openEmail turns that into the error notice carrying handler 10.
        app.checkActivities(true); // no mail app on the device
        DeviceUtils.openEmail("help@example.com", "Subject", "Body", 10);
        assertEquals(10, game("nativeOnOpenEmailError", 1).getInt("handler"));
        // Switched off again so the later intents are recorded even without a resolving activity.
        app.checkActivities(false);

        DeviceUtils.openApp("com.not.installed");
        // An uninstalled package starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        DeviceUtils.openApp(activity.getPackageName());
        // The app's own package opens its launch activity.
        assertEquals("com.dallalia.mobile.runtime.SplashActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        File apk = new File(activity.getCacheDir(), "update.apk");
        DeviceUtils.startApkInstaller(apk.getPath()); // not downloaded yet
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(apk.createNewFile());
        DeviceUtils.startApkInstaller(apk.getPath());
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The file goes to the installer as a content URI through the file provider, not as a file
        // path.
        assertEquals("content://com.dallalia.mobile.domino.asgp.fileProvider/cache/update.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The read grant lets the installer open that URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A second of looper time lets the delayed kill run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid())); // the app quits for the installer
    }

    @Test
    public void batteryWifiAndNetworkChangesReachTheGame() throws Exception {
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        // Charging status and level 42 reach the game as batteryState and batteryLevel.
        assertEquals("{\"batteryState\":2,\"batteryLevel\":42}", game("nativeOnGameBatteryInfoChanged", 1).getJSONObject("info").toString());

        app.grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("02:00:00:00:00:01");
        ShadowWifiManager.setSignalLevelInPercent(0.5f); // Robolectric's level from the RSSI
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // wifiState carries the broadcast's WIFI_STATE_ENABLED value, alongside the level derived
        // from the signal percentage.
        assertEquals("{\"wifiState\":3,\"wifiLevel\":2}", game("nativeOnGameWifiInfoChanged", 1).getJSONObject("info").toString());

        // the game hears of the change, then asks for the network
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The notice is awaited before the network is queried.
        game("nativeOnGameNetworkInfoChanged", 1);
        assertTrue(DeviceUtils.isNetworkConnected());
        // Wifi maps to type 3, mobile with network type 13 to 4, and no active network to 0.
        assertEquals(3, DeviceUtils.getNetWorkType());
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkType(13); // LTE
        assertEquals(4, DeviceUtils.getNetWorkType());
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(DeviceUtils.isNetworkConnected());
        assertEquals(0, DeviceUtils.getNetWorkType());

        MCAgent.onPause(activity); // in the background the game hears nothing
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10));
        // No battery notice is sent while paused, so the stored level stays 42 instead of 10.
        ShadowLooper.idleMainLooper();
        assertEquals(42, ((GameBatteryInfo) DeviceUtils.getGameBatteryInfo()).batteryLevel);
    }

    private void network(int type, String typeName) {
        // The arguments are the detailed state, the type, subtype 0, available, and the coarse
        // state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName); // Android names the type; Robolectric leaves it null
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    @Test
    public void clipboardVibrateOrientationLocaleAndChecks() throws Exception {
        DeviceUtils.copyToClipboard("room 42");
        assertEquals("room 42", DeviceUtils.getClipboardContent());
        DeviceUtils.vibrate();
        // One vibrate lasts 600 ms.
        assertEquals(600, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());

        DeviceUtils.switchOrientation(1);
        // Orientation 1 locks portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        DeviceUtils.autoRotate(true); // only in landscape
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The "+land" qualifier switches the configuration to landscape.
        RuntimeEnvironment.setQualifiers("+land");
        DeviceUtils.autoRotate(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        DeviceUtils.autoRotate(false); // held as the device is turned now
        // A display rotation of 270 degrees maps to reverse landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());

        // Robolectric's default locale gives "en".
        assertEquals("en", DeviceUtils.getSystemLanguage());
        DeviceUtils.setLocale("ar", "EG");
        DeviceUtils.setLocale("ar", "SA"); // same language: kept
        // The first locale set stays in force, so the country is still EG.
        assertEquals("ar_EG", activity.getResources().getConfiguration().getLocales().get(0).toString());
        assertEquals("ar", DeviceUtils.getSystemLanguage());

        // Neither check holds under Robolectric.
        assertFalse(DeviceUtils.isDisplayCutout());
        assertFalse(DeviceUtils.isRoot());
        // ping runs the device's /system/bin/ping, which this host lacks: no ping, nothing to the game
        assertFalse(DeviceUtils.ping("127.0.0.1", 11));
        // The JSON form of the argument is accepted too, and it fails the same way.
        assertFalse(DeviceUtils.ping("{\"host\":\"localhost\",\"count\":1}", 12));
        List<JSONObject> pings = TestUtil.game("nativeOnPingResult");
        // The list is the message, so a failure shows what arrived.
        assertTrue(pings.toString(), pings.isEmpty());
    }
}
