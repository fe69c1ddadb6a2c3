/*
 * Exposes device information and platform actions to a native game layer through static methods,
 * and reports asynchronous results back through native callbacks. init must run after
 * MCAgent.activity is set: it builds the Identification helper, the shared battery and Wi-Fi info
 * objects and the clipboard manager, then registers a broadcast receiver that keeps those objects
 * current. Work that needs the activity is posted to its UI thread, while each native callback is
 * posted to the GL thread through MCAgent.runOnGLThread, and several are dropped there while
 * MCAgent.nativeInited is false. Location and ping run in several steps: location chains a
 * permission request into a fused-provider lookup, and ping starts a system ping process whose
 * output a pool thread parses into an address, a delay and a loss ratio.
 */
package com.uc108.mobile.library.mcagent;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.dallalia.sdk.DallaliaSDKManager;
import com.dallalia.sdk.plugin.PluginProtocol;
import com.dallalia.sdk.utils.HardwareUtil;
import com.dallalia.sdk.utils.SharedPreferencesHelper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.uc108.mobile.library.mcagent.struct.GameBatteryInfo;
import com.uc108.mobile.library.mcagent.struct.GameWifiInfo;
import com.uc108.mobile.mdevicebase.Identification;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device Utilities
 *
 */
public class DeviceUtils {
    /**
     * Permission request codes
     */
    private static final int PERMISSION_EXTERNAL_STORAGE = 0;
    private static final int PERMISSION_RECORD_AUDIO = 1;
    /**
     * Used both when asking for the location permission and to route the grant result back to
     * beginLocation in onRequestPermissionsResult.
     */
    private static final int PERMISSION_GET_LOCATION = 2;

    private static final int ACTIVITY_REQUESTCODE_INSTALLAPP = 996;

    // location
    private static final int RET_LOCATION_NOPERMISSION = -1;
    /**
     * Result codes passed as the second argument of nativeOnLocationResult; the value -1 also
     * serves as the starting value of locationCallback.
     */
    private static final int RET_LOCATION_NOPROVIDER = -2;
    private static final int RET_LOCATION_SUCCESS = 0;

    protected static String TAG = "DeviceUtils";

    /**
     * Set in init; until then copyToClipboard and getClipboardContent hit a null manager, and
     * their catch blocks turn that into a logged no-op or an empty string.
     */
    private static ClipboardManager clipboardManager = null;

    /**
     * Runs the ping output readers; although three threads exist, isOnPing admits only one ping at
     * a time.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(3);
    /**
     * Volatile because it is set inside the synchronized ping method on the caller's thread and
     * cleared in the finally block of a pool thread.
     */
    private static volatile boolean isOnPing = false;
    private static int pingCount = 0;

    /**
     * Returns without doing anything when MCAgent.activity is null, so every getter that depends
     * on s_Identification keeps returning its fallback.
     */
    public static void init() {
        Activity activity = MCAgent.activity;
        if (activity == null) {
            return;
        }
        // Any exception from the plugin lookup or the Identification constructor leaves
        // s_Identification null; the catch lets the rest of init still run.
        try {
            boolean isFacebookPlatform = (DallaliaSDKManager.getInstance().getPlugin().getUserType() == PluginProtocol.USERTYPE_FACEBOOK) && (!DallaliaSDKManager.getInstance().getConfigurator()
                    .getUseMobileLogin());
            s_Identification = new Identification(activity, isFacebookPlatform);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The info objects must exist before onResume registers the receiver, because onReceive
        // writes straight into their fields and a battery broadcast may arrive as soon as
        // registration happens.
        s_GameBatteryInfo = new GameBatteryInfo();
        s_GameWifiInfo = new GameWifiInfo();
        clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // onResume is guarded by isRegisted, so calling it here and again from the activity
        // lifecycle registers the receiver only once.
        onResume(activity);
        // Clears any ping flag left from an earlier session so the next ping call is accepted.
        isOnPing = false;

        BusinessUtils.postReferrerToEnjoy();
    }

    /**
     * Drops the shared objects and the ping flag; getters that check s_Identification then return
     * their fallbacks until init runs again.
     */
    public static void onDestroy() {
        s_Identification = null;
        s_GameBatteryInfo = null;
        s_GameWifiInfo = null;
        isOnPing = false;
    }

    /**
     * Device Identification
     */
    private static Identification s_Identification = null;
    private static GameWifiInfo s_GameWifiInfo = null;
    private static GameBatteryInfo s_GameBatteryInfo = null;

    /**
     * Null before init, after onDestroy, or when building Identification threw.
     */
    public static Identification getIdentification() {
        return s_Identification;
    }

    /**
     * Only reports the current grant; when it is missing, the native side is told through
     * nativeOnRequestExternalStoragePermission on the GL thread, and no request is made here.
     */
    public static boolean accessExternalStorage() {
        boolean ret = Identification.checkSelfPermission(MCAgent.activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!ret) {
            // request permission
             MCAgent.runOnGLThread(new Runnable() {
                 @Override
                 public void run() {
                     nativeOnRequestExternalStoragePermission();
                 }
             });
        }
        return ret;
    }

    /**
     * Expected to be forwarded from the activity's permission callback. Only the location code
     * leads anywhere: a grant starts the fused lookup, a refusal reports RET_LOCATION_NOPERMISSION
     * to the handler saved by getLocation.
     */
    public static void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_EXTERNAL_STORAGE:
            case PERMISSION_RECORD_AUDIO:
                // nothing to do
                break;
            case PERMISSION_GET_LOCATION:
                if (Identification.checkPermissionResult(android.Manifest.permission.ACCESS_FINE_LOCATION, permissions, grantResults)) {
                    beginLocation(MCAgent.activity);
                } else {
                    onLocationResult(locationCallback, RET_LOCATION_NOPERMISSION, 0.0f, 0.0f);
                }
                break;
        }
    }

    /**
     * Holds the native handler of the latest getLocation call. It starts at -1, which
     * onLocationResult ignores, so a location result with no pending request is dropped. A second
     * getLocation before the first finishes replaces the handler, and both results then go to the
     * newer one.
     */
    private static int locationCallback = RET_LOCATION_NOPERMISSION;

    /**
     * Posts the result to the GL thread and discards it there if the native layer is not
     * initialised or the handler is -1. Example: a denied permission gives code -1 with longitude
     * and latitude both 0.0.
     */
    private static void onLocationResult(final int handler, final int code, final float longitude, final float latitude) {
        MCAgent.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (!MCAgent.nativeInited) {
                    return;
                }
                if (handler == -1) {
                    return;
                }
                nativeOnLocationResult(handler, code, longitude, latitude);
            }
        });
    }

    /**
     * Returns silently when there is no activity, so the native handler then never gets a
     * callback.
     */
    public static void getLocation(final int handler) {
        Activity activity = MCAgent.activity;
        if (activity == null) {
            return;
        }
        locationCallback = handler;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check and the request run on the UI thread because requesting permissions
                // needs the activity; the user's answer arrives later in
                // onRequestPermissionsResult.
                boolean ret = Identification.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if (!ret) {
                    Identification.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_GET_LOCATION);
                } else {
                    beginLocation(activity);
                }
            }
        });
    }

    /**
     * Uses only the last known location, not a fresh fix, so a device with no cached location
     * reports RET_LOCATION_NOPROVIDER with zero coordinates. The listeners are tied to the
     * activity, so they are removed if it stops before the task completes.
     */
    private static void beginLocation(Activity activity) {
        try {
            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);
            Task<Location> task = fusedLocationProviderClient.getLastLocation();
            task.addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        onLocationResult(locationCallback, RET_LOCATION_SUCCESS, (float) location.getLongitude(), (float) location.getLatitude());
                    } else {
                        onLocationResult(locationCallback, RET_LOCATION_NOPROVIDER, 0.0f, 0.0f);
                    }
                }
            }).addOnFailureListener(activity, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    e.printStackTrace();
                    onLocationResult(locationCallback, RET_LOCATION_NOPROVIDER, 0.0f, 0.0f);
                }
            });
        } catch (Exception e) {
            // Any exception thrown while creating the client or attaching the listeners still
            // posts a NOPROVIDER result for the saved handler.
            e.printStackTrace();
            onLocationResult(locationCallback, RET_LOCATION_NOPROVIDER, 0.0f, 0.0f);
        }
    }

    /**
     * Needs MCAgent.activity. Records only when the microphone permission is already granted;
     * otherwise it asks for it and returns false, and since the PERMISSION_RECORD_AUDIO result
     * does nothing, the caller has to call again after the grant.
     */
    public static boolean startVoiceRecording() {
        Activity activity = MCAgent.activity;
        boolean ret = Identification.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (ret) {
            ret = VoiceHelper.startVoiceRecording();
        } else {
            Identification.requestPermissions(activity, new String[]{android.Manifest.permission.RECORD_AUDIO}, PERMISSION_RECORD_AUDIO);
        }
        return ret;
    }

    public static Object finishVoiceRecording() {
        return VoiceHelper.finishVoiceRecording();
    }

    /**
     * Playback starts on the UI thread; VoiceHelper's finish callback carries a reason string that
     * is forwarded with the native handler on the GL thread.
     */
    public static void playVoice(final String amr, final int handler) {
        MCAgent.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VoiceHelper.playVoice(amr, new VoiceHelper.OnVoicePlay() {
                    @Override
                    public void onFinish(String reason) {
                        onFinishVoicePlaying(handler, reason);
                    }
                });
            }
        });
    }

    /**
     * Like playVoice, this and stopVoicePlaying run VoiceHelper on the UI thread.
     */
    public static void setPlayerVolume(final float volume) {
        MCAgent.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VoiceHelper.setPlayerVolume(volume);
            }
        });
    }

    public static void stopVoicePlaying() {
        MCAgent.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VoiceHelper.stopVoicePlaying();
            }
        });
    }

    /**
     * Each identifier getter below returns an empty string when s_Identification has not been
     * built, and otherwise returns whatever Identification supplies.
     */
    public static String getMacAddress() {
        if (s_Identification == null) {
            return "";
        }
        return s_Identification.getMacAddress();
    }

    public static String getIMEI() {
        if (s_Identification == null) {
            return "";
        }
        return s_Identification.getDeviceId();
    }

    public static String getIMSI() {
        if (s_Identification == null) {
            return "";
        }
        return s_Identification.getImsi();
    }

    /**
     * Declared as Object, but it still falls back to an empty string before init.
     */
    public static Object getSPN() {
        if (s_Identification == null) {
            return "";
        }
        return s_Identification.getSPN();
    }

    public static String getSimSerialNumber() {
        if (s_Identification == null) {
            return "";
        }
        return s_Identification.getSimSerialNumber();
    }

    public static String getSystemId() {
        if (s_Identification == null) {
            return "";
        }
        return s_Identification.getAndroidId();
    }

    public static String getHallUniqueID() {
        if (s_Identification == null) {
            return "";
        }
        return s_Identification.getHallUniqueID();
    }

    public static String getNewDeviceID() {
        if (s_Identification == null) {
            return "";
        }
        return s_Identification.getNewDeviceID();
    }

    public static String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    public static String getPhoneBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * Returns the API level, for example 28 on Android 9.
     */
    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Both storage checks return false without an activity; this one asks Identification whether
     * external storage is usable, the next only checks the write permission.
     */
    public static boolean isSdCardSupported() {
        if (MCAgent.activity == null) {
            return false;
        }
        return Identification.checkExternalStorage(MCAgent.activity);
    }

    public static boolean isSdCardAllowed() {
        if (MCAgent.activity == null) {
            return false;
        }
        return Identification.checkSelfPermission(MCAgent.activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports whether the active network is available, which can be true while it is still
     * connecting; getNetWorkType instead requires isConnected.
     */
    public static boolean isNetworkConnected() {
        if (MCAgent.activity == null) {
            return false;
        }
        ConnectivityManager mgr = (ConnectivityManager) MCAgent.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr == null) {
            return false;
        }
        NetworkInfo info = mgr.getActiveNetworkInfo();
        if (info != null) {
            return info.isAvailable();
        }

        return false;
    }

    /**
     * Returns a small code: 0 when no network is connected, 3 for Wi-Fi, and 1, 2 or 4 for the
     * mobile generations marked below. 5 is returned when the activity or the connectivity manager
     * is missing, and it also stays as the result for any mobile network type that no case lists.
     * Example: an LTE connection takes the mobile branch and yields 4.
     */
    public static int getNetWorkType() {
        int netType = 5;
        Activity activity = MCAgent.activity;
        if (activity == null) {
            return netType;
        }

        ConnectivityManager connMgr = (ConnectivityManager) activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return netType;
        }

        NetworkInfo info = connMgr.getActiveNetworkInfo();

        if (info == null || !info.isConnected()) {
            return 0;
        }

        // The active network's type name alone decides Wi-Fi; any other connected type name falls
        // through to the telephony lookup.
        if (info.getTypeName().equalsIgnoreCase("WIFI")) {
            netType = 3;
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) activity
                    .getSystemService(Context.TELEPHONY_SERVICE);
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case 16: /* TelephonyManager.NETWORK_TYPE_GSM */
                    netType = 1; // 2G
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case 17: /* TelephonyManager.NETWORK_TYPE_TD_SCDMA */
                case 15: /* TelephonyManager.NETWORK_TYPE_HSPAP */
                    netType = 2; // 3G
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                case 19: /* TelephonyManager.NETWORK_TYPE_LTE_CA */
                    netType = 4; // 4G
                    break;
                default:
                    break;
            }
        }

        return netType;
    }

    /**
     * Returns null instead of throwing when the path cannot be read, which calculateSizeInMB turns
     * into 0.
     */
    private static StatFs getStatFs(String path) {
        StatFs stat = null;
        try {
            stat = new StatFs(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stat;
    }

    /**
     * The block size is divided into MB first and the product is a float, so no int product of
     * blocks and bytes is formed. Example: 100000 free blocks of 4096 bytes give 100000 ×
     * 0.00390625 = 390.625 MB.
     */
    private static float calculateSizeInMB(StatFs stat) {
        if (stat != null) {
            return stat.getAvailableBlocks() * (stat.getBlockSize() / (1024.0f * 1024.0f));
        }
        return 0.0f;
    }

    private static String getExternalMemoryPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static float getAvailableExternalMemorySize() {
        return calculateSizeInMB(getStatFs(getExternalMemoryPath()));
    }

    /**
     * Needs MCAgent.activity to be set. If the ActivityManager is missing, the values stay at
     * those of a freshly built ActivityManager.MemoryInfo.
     */
    public static Object getRuntimeMemoryInfo() {
        Activity activity = MCAgent.activity;
        ActivityManager am = (ActivityManager) activity
                .getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(mi);
        }

        // Reads mi from the enclosing method, which is why mi is final; the four values are copied
        // once when the object is built.
        class MemoryInfo {
            long availbytes = 0;
            long totalbytes = 0;
            long threshold = 0;
            boolean lowMemory = false;

            MemoryInfo() {
                availbytes = mi.availMem;
                totalbytes = mi.totalMem;
                threshold = mi.threshold;
                lowMemory = mi.lowMemory;
            }
        }

        return new MemoryInfo();
    }

    /**
     * Looks the key up in the application's meta-data bundle and converts any found value with
     * toString, so an integer entry of 3 comes back as "3"; a missing key or a missing
     * Identification yields def.
     */
    public static String getMetaDataValue(String key, String def) {
        if (s_Identification == null) {
            return def;
        }
        Object value = s_Identification.applicationMetaData().get(key);
        return value != null ? value.toString() : def;
    }

    public static boolean gameDebugMode() {
        return s_Identification != null && s_Identification.gameDebugMode();
    }

    public static String getGameEntry() {
        if (s_Identification == null) {
            return "";
        }
        return s_Identification.gameEntry();
    }

    public static void setDNSHook(String argJson) {
    }

    public static void stopDNSHook() {
    }

    /**
     * Any exception, including a null path reaching isEmpty, is turned into false.
     */
    public static boolean existsFile(String path) {
        try {
            if (path.isEmpty()) {
                return false;
            }
            File f = new File(path);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Requires MCAgent.activity to be set; a missing file is ignored without any callback.
     */
    public static void startApkInstaller(final String path) {
        if (!existsFile(path)) {
            return;
        }
        final Activity activity = MCAgent.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // From Android N, file URIs cannot be handed to another app, so the file goes
                    // through a FileProvider whose authority is the package name plus
                    // ".fileProvider" and must match the provider declared in the manifest; the
                    // read grant lets the installer open it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri apkUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", new File(path));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                    }
                    activity.startActivity(intent);

                    // Kill the process one second after the installer is launched
                    KillHandler handler = new KillHandler();
                    handler.sendEmptyMessageDelayed(0, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Created on the UI thread inside startApkInstaller, so it uses the main looper; any message
     * it handles ends the current process.
     */
    static class KillHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Hands the URL to whatever activity handles ACTION_VIEW; failures such as no matching app are
     * only logged.
     */
    public static void openBrowser(final String url) {
        final Activity activity = MCAgent.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same as openBrowser, but a non-empty pkg restricts the intent to that package, so the URL
     * fails and is only logged if that app is missing or cannot handle it.
     */
    public static void openURL(final String url, final String pkg) {
        final Activity activity = MCAgent.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (!pkg.isEmpty()) {
                        intent.setPackage(pkg);
                    }
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only a missing mail app is reported back, through nativeOnOpenEmailError on the GL thread;
     * other failures are just logged. The address is appended after mailto: exactly as given, with
     * no encoding.
     */
    public static void openEmail(final String address, final String subject, final String body, final int handler) {
        final Activity activity = MCAgent.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent data = new Intent(Intent.ACTION_SENDTO);
                    data.setData(Uri.parse("mailto:" + address));
                    data.putExtra(Intent.EXTRA_SUBJECT, subject);
                    data.putExtra(Intent.EXTRA_TEXT, body);
                    activity.startActivity(data);
                } catch (android.content.ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                    onOpenEmailError(handler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void onOpenEmailError(final int handler) {
        MCAgent.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnOpenEmailError(handler);
            }
        });
    }

    /**
     * Stores the text as a single plain-text clip; before init the manager is null and the
     * resulting exception is only logged.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copyToClipboard(String info) {
        try {
            ClipData clipData = ClipData.newPlainText("Cocos Game", info);
            clipboardManager.setPrimaryClip(clipData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first item's text, or an empty string when the clipboard is empty, the manager
     * is missing, or the first item has no text, since the null from getText throws and is caught.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String getClipboardContent() {
        String info = "";
        try {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                //从数据集中获取（粘贴）第一条文本数据
                info = clipData.getItemAt(0).getText().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Needs MCAgent.activity; a NameNotFoundException means the package is absent and gives false.
     */
    public static boolean isAppInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = MCAgent.activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return (packageInfo != null);
    }

    /**
     * Returns an empty string for an absent package and logs the result either way.
     */
    public static String getAppVersion(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = MCAgent.activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packageInfo == null ? "" : packageInfo.versionName;
        Log.d(TAG, "-----getAppVersion:[" + version + "]-----");
        return version;
    }

    public static String getPackageName() {
        String packageName = "";
        try {
            packageName = MCAgent.activity.getPackageName();
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
            e.printStackTrace();
        }
        Log.d(TAG, "-----getPackageName:[" + packageName + "]-----");
        return packageName;
    }

    /**
     * 手机震动
     */
    public static void vibrate() {
        // Vibrates once for 600 ms; the call is skipped if the service is missing.
        Vibrator vibrator = (Vibrator) MCAgent.activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(600L);
        }
    }

    /**
     * 自动旋转
     */
    public static void autoRotate(boolean open) {
        // Acts only while the current configuration is landscape. open lets the sensor choose
        // between the two landscape sides; closing locks the side now shown: rotation 270 maps to
        // reverse landscape and 90 to normal landscape, while 0 and 180 leave the request
        // unchanged.
        Activity activity = MCAgent.activity;
        Configuration config = activity.getResources().getConfiguration();
        boolean landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (!landscape) {
            return;
        }
        if (open) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            int orientation = activity.getWindowManager().getDefaultDisplay().getRotation();
            switch (orientation) {
                case Surface.ROTATION_270: //Left-landscape
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
            }
        }
    }

    /**
     * 切换屏幕方向
     *
     * @param orientation 1: 竖屏; 2: 横屏
     */
    public static void switchOrientation(int orientation) {
        Activity activity = MCAgent.activity;
        if (activity == null) {
            return;
        }
        switch (orientation) {
            case 1:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                // Sensor landscape still lets the screen flip between the two landscape sides.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            default:
                Log.w(TAG, "switchOrientation(" + orientation + ") not support!");
                break;
        }
    }

    /**
     * Normalises the request into a JSONObject holding host, count (4 when absent) and, for JSON
     * input, optional timeout and packetsize, plus a cmdline string recording the matching
     * command. A string wrapped in braces is parsed as JSON; anything else is taken as a bare
     * host. Example: "abc" gives host abc, count 4 and cmdline "/system/bin/ping -c 4 abc". An
     * empty string returns null, and malformed JSON also ends with null because the parse
     * exception is caught before jsonObject is set.
     */
    private static JSONObject ping(String ping) {
        if (ping.isEmpty()) {
            return null;
        }
        final int count = 4;
        JSONObject jsonObject = null;
        String pingCmd = null;
        try {
            if (ping.startsWith("{") && ping.endsWith("}")) {
                jsonObject = new JSONObject(ping);
                if (jsonObject.has("host")) {
                    String cmdBase = "/system/bin/ping";
                    if (jsonObject.has("count")) {
                        cmdBase += " -c " + jsonObject.getString("count");
                    } else {
                        cmdBase += " -c " + count;
                    }
                    if (jsonObject.has("timeout")) {
                        cmdBase += " -W " + jsonObject.getString("timeout");
                    }
                    if (jsonObject.has("packetsize")) {
                        cmdBase += " -s " + jsonObject.getString("packetsize");
                    }
                    pingCmd = cmdBase + " " + jsonObject.getString("host");
                }
            } else {
                jsonObject = new JSONObject();
                jsonObject.put("host", ping);
                pingCmd = "/system/bin/ping -c " + count + " " + ping;
            }

            if (!jsonObject.has("count")) {
                jsonObject.put("count", count);
            }
            if (pingCmd != null) {
                jsonObject.put("cmdline", pingCmd);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Builds the argument vector that is actually run, one element per argument, so no shell
     * splits or interprets the values. Values are read with getString, so a numeric count of 4
     * becomes "4". A host that is empty or begins with '-' is refused with JSONException, since
     * ping would otherwise take it as an option.
     */
    private static String[] pingArguments(JSONObject jsonObject) throws JSONException {
        List<String> args = new ArrayList<>();
        args.add("/system/bin/ping");
        args.add("-c");
        args.add(jsonObject.getString("count"));
        if (jsonObject.has("timeout")) {
            args.add("-W");
            args.add(jsonObject.getString("timeout"));
        }
        if (jsonObject.has("packetsize")) {
            args.add("-s");
            args.add(jsonObject.getString("packetsize"));
        }
        String host = jsonObject.getString("host");
        if (host.isEmpty() || host.startsWith("-")) {
            throw new JSONException("invalid host: " + host);
        }
        args.add(host);
        return args.toArray(new String[0]);
    }

    /**
     * Returns false when a ping is already running, when the request cannot be normalised (a null
     * or hostless object makes the later calls throw) or when the process fails to start. true
     * means a result will be posted later unless the native layer is not initialised when the
     * reader runs.
     */
    public static synchronized boolean ping(final String ping, final int handler) {
        if (isOnPing) {
            return false;
        }
        boolean ret = false;
        JSONObject jsonObject = ping(ping);
        try {
            Process process = Runtime.getRuntime().exec(pingArguments(jsonObject));
            final InputStream es = process.getErrorStream();
            final InputStream is = process.getInputStream();
            final String strHost = jsonObject.getString("host");
            // pingCount and isOnPing are set only after the process has started, so a failed exec
            // leaves the flag clear for the next call.
            pingCount = jsonObject.getInt("count");
            isOnPing = true;
            executorService.submit(new Runnable() {
                // Result defaults: an empty address, delay -1 and loss 1.0 (all packets lost) are
                // what gets reported when the output cannot be parsed.
                BufferedReader std = null;
                BufferedReader err = null;
                String msg = "";
                String IP = "";
                float delay = -1.0f;
                float loss = 1.0f; // 默认丢包

                @Override
                public void run() {
                    try {
                        // Returning here still runs the finally block, which clears isOnPing, but
                        // skips onPingResult, so no result is posted while the native layer is
                        // down.
                        if (!MCAgent.nativeInited) {
                            is.close();
                            es.close();
                            return;
                        }
                        std = new BufferedReader(new InputStreamReader(is));
                        err = new BufferedReader(new InputStreamReader(es));
                        // When standard output is empty, the error stream's first line, or a
                        // generic message, becomes msg and is thrown so that the defaults are
                        // reported with that text.
                        String line = std.readLine();
                        if (line == null) {
                            line = err.readLine();
                            if (line == null) {
                                line = "PING " + strHost + ": something error";
                            }
                            msg = line;
                            throw new Exception(msg);
                        }
                        msg = line;
                        // The first line of a successful run starts with PING and holds the
                        // resolved address inside its first pair of parentheses, which is cut out
                        // as IP.
                        if (!line.startsWith("PING ")) {
                            throw new Exception(msg);
                        }
                        IP = line.substring(line.indexOf("(") + 1, line.indexOf(")"));
                        // Reads standard output to its end, then goes on with any error lines,
                        // appending every line to msg.
                        while ((line = std.readLine()) != null || (line = err.readLine()) != null) {
                            if (line == null) {
                                break;
                            }
                            msg += "\n" + line;
                            if (line.contains("packet loss")) {
                                // A loss line reads like "4 packets transmitted, 2 received, 50%
                                // packet loss": skipping "received" plus the comma and space
                                // leaves "50", which becomes 0.5.
                                String loss_msg = line.substring(line.indexOf("received") + 8 + 2, line.indexOf('%'));
                                loss = Float.valueOf(loss_msg) / 100.f;
                                // 50% packet loss
                            } else if (line.contains("rtt")) {
                                // rtt min/avg/max/mdev = 14.294/14.511/15.323/0.304 ms
                                line = line.substring(line.indexOf('=') + 2, line.indexOf("ms"));
                                // With the rtt example above, the text after "= " up to "ms"
                                // splits on '/' into min, avg, max and mdev, and index 1 gives the
                                // average 14.511.
                                delay = Float.valueOf(line.split("/")[1]);
                            }
                        }
                    } catch (Exception e) {
                        // Read or parse errors are only logged; whatever was collected so far is
                        // still reported.
                        e.printStackTrace();
                    } finally {
                        try {
                            // Cleared before the streams close, so a failed close cannot keep
                            // later pings blocked.
                            isOnPing = false;
                            if (std != null) {
                                std.close();
                                err.close();
                            }
                            is.close();
                            es.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Posted after cleanup, so a new ping may already be accepted before this
                    // result reaches the native layer.
                    onPingResult(handler, IP, delay, loss, msg);
                    pingCount--;
                }
            });
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the language saved by setLocale under LocaleConfig/Language, defaulting to "en",
     * rather than reading the device locale.
     */
    public static String getSystemLanguage() {
        SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
        final String group = "LocaleConfig";
        String key = "Language";
        return spHelper.getSharedString(group, key, "en");
    }

    /**
     * Compares only the language of the current first locale, so changing just the country for the
     * same language does nothing. On a change it updates the default locale and the app resources,
     * then saves the language for getSystemLanguage.
     */
    public static void setLocale(String lang, String country) {
        Resources resources = MCAgent.activity.getResources();
        Configuration configuration = resources.getConfiguration();
        String currentLang;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLang = configuration.getLocales().get(0).getLanguage();
        } else {
            //noinspection deprecation
            currentLang = configuration.locale.getLanguage();
        }

        if (!currentLang.equals(lang)) {
            Log.d(TAG, "set language = " + lang);
            Locale locale = new Locale(lang, country);
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(locale);
            } else {
                //noinspection deprecation
                configuration.locale = locale;
            }
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance();
            final String group = "LocaleConfig";
            String key = "Language";
            spHelper.setSharedString(group, key, lang);
        }
        Log.d(TAG, "current language = " + currentLang);
    }

    /**
     * Launches the package's default launcher activity; a package without one, or one not
     * installed, gives a null intent and nothing happens.
     */
    public static void openApp(final String packaeName) {
        MCAgent.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageManager packageManager = MCAgent.activity.getPackageManager();
                    Intent launchIntent = packageManager.getLaunchIntentForPackage(packaeName);
                    if (launchIntent != null) {
                        MCAgent.activity.startActivity(launchIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void scanFileAsync(String filename) {
        try {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.parse("file://" + filename));
            MCAgent.activity.sendBroadcast(scanIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below Android P, detection depends on the manufacturer string and one vendor probe per
     * listed maker, and any other maker gets false. From P on it uses the platform DisplayCutout
     * of the root window insets, which are null until the decor view is attached; that null, like
     * any other exception, ends in false.
     */
    public static boolean isDisplayCutout() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // For below Android P
                String manufacturer = android.os.Build.MANUFACTURER;
                if (TextUtils.isEmpty(manufacturer)) {
                    return false;
                }

                //华为
                if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                    return hasNotchHw(MCAgent.activity);
                }
                //小米
                if (manufacturer.equalsIgnoreCase("xiaomi")) {
                    return hasNotchXiaoMi(MCAgent.activity);
                }
                //oppo
                if (manufacturer.equalsIgnoreCase("oppo")) {
                    return hasNotchOPPO(MCAgent.activity);
                }
                //vivo
                if (manufacturer.equalsIgnoreCase("vivo")) {
                    return hasNotchVIVO(MCAgent.activity);
                }
                //samsung
                if (manufacturer.equalsIgnoreCase("samsung")) {
                    return hasNotchSamsung(MCAgent.activity);
                }
            } else {
                // For Android P and above
                // Android 官方支持
                DisplayCutout displayCutout = MCAgent.activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                return displayCutout != null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Treats a non-empty framework string resource with the name in config as a cutout;
     * getIdentifier returns 0 when no such resource exists, and then nothing is read.
     */
    private static boolean hasNotchSamsung(Activity act) {
        boolean ret = false;
        try {
            Resources resources = act.getResources();
            String config = "config_mainBuiltInDisplayCutout";
            int fcID = resources.getIdentifier(config, "string", "android");

            String cutoutDesc = null;
            if (fcID > 0) {
                cutoutDesc = resources.getString(fcID);
            }
            if (cutoutDesc != null && !cutoutDesc.isEmpty()) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static boolean hasNotchVIVO(Activity act) {
        // Calls a static vendor method by reflection; passing the class as receiver works because
        // invoke ignores the receiver for static methods. A missing class or method ends in false.
        try {
            Class<?> ftFeature = Class.forName("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            // 0x20: has notch
            return (boolean) method.invoke(ftFeature, 0x20);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * oppo
     */
    private static boolean hasNotchOPPO(Activity act) {
        // Relies on a system feature flag; hasSystemFeature just returns false on devices that do
        // not declare it.
        String featureName = "com.oppo.feature.screen.heteromorphism";
        return act.getPackageManager().hasSystemFeature(featureName);
    }

    /**
     * 通过反射调用判断小米刘海屏幕
     */
    private static boolean hasNotchXiaoMi(Activity act) {
        // Reads a system property through the hidden SystemProperties class with 0 as default, so
        // only a value of 1 counts as a notch.
        boolean ret = false;
        try {
            Class<?> mClassType = Class.forName("android.os.SystemProperties");
            Method mtd = mClassType.getMethod("getInt", String.class, int.class);
            int result = (Integer) mtd.invoke(mClassType, "ro.miui.notch", 0);
            if (result == 1) ret = true;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Determine if the huawei phone screen has a notch
     */
    private static boolean hasNotchHw(Activity act) {
        // Loads the vendor helper through the app's class loader; every failure is swallowed
        // without logging and gives false.
        boolean ret = false;
        try {
            ClassLoader cl = act.getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        }
        return ret;
    }


    /**
     * Checks two su paths; a file counts only if it exists and isCanExecute finds an execute or
     * setuid flag for its owner.
     */
    public static boolean isRoot() {
        boolean rooted = false;
        if (new File("/system/bin/su").exists() && isCanExecute("/system/bin/su")) {
            rooted = true;
        }
        if (!rooted) {
            if (new File("/system/xbin/su").exists() && isCanExecute("/system/xbin/su")) {
                rooted = true;
            }
        }
        return rooted;
    }

    /**
     * Runs ls -l on the path and inspects the first output line, where index 3 is the owner's
     * execute slot: 's' in "-rwsr-xr-x", 'x' in "-rwxr-xr-x". No output or a line shorter than 4
     * characters yields false, and the process is destroyed in every case.
     */
    private static boolean isCanExecute(String filePath) {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("ls -l " + filePath);
            // 获取返回结果
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String str = in.readLine();
            if (str != null && str.length() >= 4) {
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }

        return false;

    }

    /**
     * Implemented in the native library and called only from runnables posted to the GL thread.
     */
    private static native void nativeOnRequestExternalStoragePermission();
    private static native void nativeOnLocationResult(int handler, int success, float longitude, float latitude);
    private static native void nativeOnOpenEmailError(int handler);
    private static native void nativeOnFinishVoicePlaying(int handler, String reason);

    private static native void nativeOnPingResult(int handler, String ping, float delay, float packetLoss, String message);

    private static native void nativeOnGameBatteryInfoChanged(final GameBatteryInfo info);

    private static native void nativeOnGameWifiInfoChanged(final GameWifiInfo info);

    private static native void nativeOnGameNetworkInfoChanged();


    /**
     * Both DNS queries return fixed values, an empty address and a time of -1, whatever the host.
     */
    public static String getDNSIp(String host) {
        return "";
    }

    public static int getDNSTime(String host) {
        return -1;
    }

    /**
     * Whether is running on simulator
     * @return true or false
     */
    public static boolean isSimulator() {
        return false;
    }


    /**
     * Set by onResume and cleared by onPause, so the receiver is registered at most once and
     * unregistered only while registered.
     */
    private static boolean isRegisted = false;
    /**
     * Runs on the main thread and writes into the shared info objects, then hands those same
     * objects to the native layer on the GL thread. It relies on init having created them; the
     * battery level stored is the raw EXTRA_LEVEL value.
     */
    private static BroadcastReceiver mPhoneInfoReceiver = new BroadcastReceiver() {
        public void onReceive(android.content.Context context, Intent intent) {
            String action = intent.getAction();
            // 获取电池改变
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                s_GameBatteryInfo.batteryState = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                s_GameBatteryInfo.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                MCAgent.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onGameBatteryInfoChanged(s_GameBatteryInfo);
                    }
                });
            }
            // 获取Wifi状态改变
            else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // wifiLevel is recomputed only when a connection with a BSSID exists, so after a
                // disconnect it keeps the last level. calculateSignalLevel with 5 levels maps the
                // RSSI to a value from 0 to 4.
                s_GameWifiInfo.wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                WifiManager wifiManager = (WifiManager) MCAgent.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = null;
                try {
                    if (wifiManager != null) {
                        wifiInfo = wifiManager.getConnectionInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (wifiInfo != null && wifiInfo.getBSSID() != null) {
                    s_GameWifiInfo.wifiLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
                }
                MCAgent.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onGameWifiInfoChanged(s_GameWifiInfo);
                    }
                });
            }
            // 获取网络类型改变
            else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // No data is attached; the native side is only told that connectivity changed.
                MCAgent.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onGameNetworkInfoChanged();
                    }
                });
            }
        }
    };

    /**
     * Registers the one receiver under three separate filters on the application context, so the
     * registration is not tied to this activity instance.
     */
    public static void onResume(Activity activity) {
        try {
            if (isRegisted) {
                return;
            }
            isRegisted = true;
            activity.getApplicationContext().registerReceiver(mPhoneInfoReceiver, new IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED));
            activity.getApplicationContext().registerReceiver(mPhoneInfoReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
            activity.getApplicationContext().registerReceiver(mPhoneInfoReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single unregisterReceiver call removes all three registrations of the receiver.
     */
    public static void onPause(Activity activity) {
        try {
            if (!isRegisted) {
                return;
            }
            isRegisted = false;
            activity.getApplicationContext().unregisterReceiver(mPhoneInfoReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String Encrypt(String data) {
        return HardwareUtil.AES(data);
    }

    /**
     * Both return the shared objects themselves, not copies, so callers see later receiver updates
     * and get null after onDestroy.
     */
    public static Object getGameBatteryInfo() {
        return s_GameBatteryInfo;
    }

    public static Object getGameWifiInfo() {
        return s_GameWifiInfo;
    }



    private static void onFinishVoicePlaying(final int handler, final String reason) {
        MCAgent.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnFinishVoicePlaying(handler, reason);
            }
        });
    }

    /**
     * Drops the result on the GL thread if the native layer is not initialised at that moment.
     */
    private static void onPingResult(final int handler, final String ip, final float delay, final float loss, final String message) {
        MCAgent.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (!MCAgent.nativeInited) {
                    return;
                }
                nativeOnPingResult(handler, ip, delay, loss, message);
            }
        });
    }

    /**
     * These three run inside the GL-thread runnables posted by the receiver and skip the native
     * call until the native layer is initialised.
     */
    private static void onGameBatteryInfoChanged(final GameBatteryInfo gameBatteryInfo) {
        if (!MCAgent.nativeInited) {
            return;
        }
        nativeOnGameBatteryInfoChanged(gameBatteryInfo);
    }

    private static void onGameWifiInfoChanged(final GameWifiInfo gameWifiInfo) {
        if (!MCAgent.nativeInited) {
            return;
        }
        nativeOnGameWifiInfoChanged(gameWifiInfo);
    }

    private static void onGameNetworkInfoChanged() {
        if (!MCAgent.nativeInited) {
            return;
        }
        nativeOnGameNetworkInfoChanged();
    }

}
