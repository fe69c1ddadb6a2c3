/*
 * Connects the Android activity to the native game layer for launch parameters, share links,
 * referral data and storage paths. At startup, init copies the launching intent's extras into a
 * shared static Bundle and marks deep-link or push launches. It also loads channel ids from an
 * asset, asks Firebase for a pending dynamic link and moves old update files to external storage.
 * Links that arrive later through onNewIntent, Firebase callbacks or referrer data go into the
 * same Bundle and are posted to native code on the GL thread. Native code reads the Bundle through
 * getLaunchParamInfo and clears it with cleanLaunchParam; other static helpers sign share URLs,
 * resolve directories and switch debug environments.
 */
package com.uc108.mobile.library.mcagent;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dallalia.sdk.DallaliaSDKManager;
import com.dallalia.sdk.core.RequestHelper;
import com.dallalia.sdk.utils.DallaliaUserUtils;
import com.dallalia.sdk.utils.MD5;
import com.dallalia.sdk.utils.PackageUtilsInCommon;
import com.dallalia.sdk.utils.SharedPreferencesHelper;
import com.dallalia.sdk.utils.StreamUtil;
import com.dallalia.sdk.utils.StringUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.uc108.mobile.library.mcagent.struct.LaunchParamInfo;
import com.uc108.mobile.mdevicebase.Identification;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.cocos2dx.plugin.InterfaceAnalytics;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static and shared by the whole process, and most methods read MCAgent.activity
 * directly.
 */
public class BusinessUtils {

    private static final String TAG = "BusinessUtils";
    /**
     * Every link this class forwards uses this notification type, with an empty url argument and
     * the link passed as param.
     */
    private static final int MLINK_NOTIFICATION_SHARED = 0x01;

    /**
     * Launch parameters shared by init, the link handlers and getLaunchParamInfo; null means there
     * is no launch info, and onDestroy and cleanLaunchParam reset it to null.
     */
    private static Bundle sBundle;
    /**
     * Referrer link waiting for native init; notifyReferrerUserdata forwards it once
     * MCAgent.nativeInited is true and then empties it.
     */
    private static String referrerUserdata = "";
    private static String recommander_id = "";
    private static String pay_channel_id = "";
    /**
     * Copy of DeviceUtils.gameDebugMode() taken in init; it decides whether the DebugConfig
     * environment override is honoured.
     */
    private static boolean originEnvironment = false;
    /**
     * A non-empty value means a referrer post is pending; postReferrerToEnjoy empties it after
     * sending.
     */
    private static String referrerToEnjoy = "";
    private static String referrerAlldata = "";

    /**
     * Returns an empty string when there is no activity, so callers that append fragments then
     * build paths such as /Update/ with no base.
     */
    private static String getWritablePath() {
        if (MCAgent.activity == null) {
            return "";
        }
        return MCAgent.activity.getFilesDir().getAbsolutePath();
    }

    /**
     * Creates the directory, with parents if needed, and returns dir unchanged; it returns an
     * empty string only when creation fails. An existing entry at the path, even a plain file,
     * counts as success.
     */
    private static String checkPath(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            if (!file.mkdir() && !file.mkdirs()) {
                return "";
            }
        }
        return dir;
    }

    /**
     * Handles an intent delivered to the running activity: a data URI goes straight to native
     * without touching sBundle, then Firebase is asked for a dynamic link and any pending referrer
     * userdata is flushed.
     */
    public static void onNewIntent(Intent intent){
        final Uri data = intent.getData();
        if (data != null){
            // The URI is captured as final for the runnable; native notifications are posted to
            // the GL thread instead of running on the caller's thread.
            MCAgent.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnMLinkNotify(MLINK_NOTIFICATION_SHARED, "", data.toString());
                }
            });
        }

        //根据Intent判断是否是Dynamic link点击而来的跳转
        getDynamicLink(intent);

        notifyReferrerUserdata();
    }

    /**
     * Needs MCAgent.activity to be set, because it calls ctx.getIntent() with no null check.
     */
    public static void init(){
        Activity ctx = MCAgent.activity;
        originEnvironment = DeviceUtils.gameDebugMode();
        // May be null when the intent has no extras; setMLinkLaunchParam then creates a fresh
        // Bundle with default markers.
        sBundle = ctx.getIntent().getExtras();

        // A data URI takes precedence, so such a launch is recorded as a link even when push
        // extras are present; the Firebase message id is checked only when the intent has no data.
        Uri data = ctx.getIntent().getData();
        if (data != null){
            setMLinkLaunchParam(data);
        }else if (sBundle != null && sBundle.containsKey("google.message_id")){
            //firebase推送过来的消息
            setPushLaunchParam();
        }

        logBundle(sBundle);

        loadChannelConfig(ctx.getApplicationContext());

        // Apps whose package name contains .aha or .palm skip the startup dynamic-link lookup and
        // the referrer flush.
        if (!ctx.getApplicationContext().getPackageName().contains(".aha")
                && !ctx.getApplicationContext().getPackageName().contains(".palm")) {
            getDynamicLink(ctx.getIntent());
            notifyReferrerUserdata();
        }
        // Runs last; it resolves both update directories through the activity set above.
        checkOldUpdateDirectory();
    }

    /**
     * Reads both channel ids from the ChannelConfig.json asset. Keys missing from the JSON give
     * empty strings through optString. A missing asset or bad JSON leaves the earlier values in
     * place, which start out empty, and only prints the stack trace.
     */
    private static void loadChannelConfig(Context ctx){
        try {
            InputStream is = ctx.getAssets().open("ChannelConfig.json");
            JSONObject jObj = new JSONObject(StreamUtil.inputStream2String(is));
            recommander_id = jObj.optString("recommander_id");
            pay_channel_id = jObj.optString("pay_channel_id");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The lookup is asynchronous, and the listeners are scoped to the activity, so they stop being
     * called once it stops. On success the link becomes the launch content if none is set yet, and
     * it is then forwarded to native.
     */
    private static void getDynamicLink(Intent intent){
        if (MCAgent.activity == null){
            return;
        }

        Log.d(TAG, "getDynamicLink start");
        try {
            // The analytics instance is fetched before the lookup, but the returned object is not
            // kept.
            FirebaseAnalytics.getInstance(MCAgent.activity.getApplicationContext());

            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(intent)
                    .addOnSuccessListener(MCAgent.activity, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            // A null result or a null link means there is no dynamic link, and
                            // nothing is stored or forwarded.
                            Uri deepLink = null;
                            if (pendingDynamicLinkData != null) {
                                deepLink = pendingDynamicLinkData.getLink();
                            }

                            if (deepLink != null) {
                                final String data;
                                try {
                                    data = deepLink.toString();
                                }catch (Exception e){
                                    return;
                                }
                                Log.d(TAG, "getDynamicLink success. data: " + data);
                                // The stored launch content is parsed from the same string that
                                // native code receives.
                                setMLinkLaunchParam(Uri.parse(data));
                                MCAgent.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        nativeOnMLinkNotify(MLINK_NOTIFICATION_SHARED, "", data);
                                    }
                                });
                            }

                        }
                    })
                    .addOnFailureListener(MCAgent.activity, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(TAG, "getDynamicLink:onFailure", e);
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies every extra into a JSON object, then marks the Bundle as a push launch: source 3,
     * content google.message, and extra set to that JSON text. The snapshot is taken before these
     * keys are added, so it holds only the original extras. A JSONException while copying stops
     * the method before any marker is written.
     */
    private static void setPushLaunchParam(){
        try {
            JSONObject jObj = new JSONObject();
            for (String key : sBundle.keySet()){
                jObj.put(key, sBundle.get(key));
            }
            sBundle.putInt("source", 3);
            sBundle.putString("content", "google.message");
            sBundle.putString("extra", jObj.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Without a Bundle it creates one with type 1, subtype 3, source 2, destination 2 and an empty
     * extra. Content that is already set, for example by a push launch or an earlier link, is
     * kept, so the first link wins until the Bundle is cleared.
     */
    private static void setMLinkLaunchParam(Uri data){
        if (sBundle == null){
            sBundle = new Bundle();
            sBundle.putInt("type", 1);
            sBundle.putInt("subtype", 3);
            sBundle.putInt("source", 2);
            sBundle.putInt("destination", 2);
            sBundle.putString("extra", "");
        }

        //已有content时不覆盖
        if (sBundle.getString("content") == null) {
            sBundle.putString("content", data.toString());
        }
    }

    /**
     * Closes the app's loading dialog on the UI thread. When MCAgent.appProtocol is null it reads
     * a field named pluginCallback by reflection. getDeclaredField searches only the activity's
     * exact class, not its superclasses; if the lookup or cast fails, it logs and returns.
     */
    public static void destroyLoadingDialog() {
        if (MCAgent.activity == null) {
            return;
        }

        Activity activity = MCAgent.activity;
        IPluginCallback callback = MCAgent.appProtocol;
        if (callback == null) {
            try {
                Field field = activity.getClass().getDeclaredField("pluginCallback");
                field.setAccessible(true);
                callback = (IPluginCallback) field.get(activity);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "destroyLoadingDialog()#appProtocol==null");
                return;
            }
        }

        final IPluginCallback appProtocol = callback;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appProtocol.onDestroyLoadingDialog();
            }
        });
    }

    /**
     * Case-insensitive search for the EarnJoy marker anywhere in the string; a match is stored and
     * may be posted at once. A null string throws and is caught.
     */
    static void dealUtmData(String utmData){
        try{
            if (utmData.toLowerCase().contains("EarnJoy".toLowerCase())){
                setReferrerToEnjoy(utmData);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the pending referrer with client info and a signature. The sign is the MD5 of a
     * hand-built client JSON string, a pipe, the referrer, another pipe and the timestamp.
     * Building that string by hand fixes key order and number format, independent of how
     * JSONObject serialises.
     */
    static void postReferrerToEnjoy(){
        if (referrerToEnjoy.isEmpty()){
            return;
        }

        JSONObject json = new JSONObject();

        try {
            JSONObject jClientInfo = new JSONObject();
            // UserId is fixed at 0, and the sign string hard-codes the same 0.
            jClientInfo.put("UserId", 0);
            jClientInfo.put("DeviceId", DeviceUtils.getNewDeviceID());
            jClientInfo.put("PackageName", getPackageName());
            jClientInfo.put("Version", PackageUtilsInCommon.getGameVersionName());
            // For a package such as a.b.c.teen.x the game code is teen, which gives MainGameId
            // 1002.
            String gameCode = getGameCodeFromPackageName(jClientInfo.getString("PackageName"));
            jClientInfo.put("MainGameId", getMainGameId(gameCode));
            jClientInfo.put("GameCode", gameCode);

            json.put("ClientInfo", jClientInfo);

            json.put("Referrer", referrerToEnjoy);

            // The timestamp is stored as a long and read back with getString for the sign, so
            // 1700000000000 takes part as those plain digits.
            long now = System.currentTimeMillis();
            json.put("TimeStamp", now);

            String clientStr = "{\"UserId\":0,\"DeviceId\":\"" + jClientInfo.getString("DeviceId")
                    + "\",\"PackageName\":\"" + jClientInfo.getString("PackageName")
                    + "\",\"Version\":\"" + jClientInfo.getString("Version")
                    + "\",\"MainGameId\":" + jClientInfo.getInt("MainGameId")
                    + ",\"GameCode\":\"" + jClientInfo.getString("GameCode") + "\"}";

            String clientSign = StringUtils.MD5(clientStr + "|" + referrerToEnjoy + "|"
                    + json.getString("TimeStamp"));
            json.put("Sign", clientSign);
        }catch (Exception e){
            e.printStackTrace();
        }

        String host = RequestHelper.getInstance().getPostReferrerHost();
        RequestHelper.getInstance().sendThirdPostJsonRequest(json, host);

        // Cleared after the send call returns, so a later setReferrerToEnjoy can queue a new
        // value.
        referrerToEnjoy = "";
    }

    //gamecode对应的GameId
    static int getMainGameId(String gameCode){
        // Any code not listed maps to 1000, including a whole package name that
        // getGameCodeFromPackageName returned unchanged.
        switch (gameCode){
            case "rumm": return 1001;
            case "teen": return 1002;
            case "ludo": return 1003;
            case "slot": return 1004;
            case "rmcb": return 1005;
            case "poke": return 1006;
            default: return 1000;
        }
    }

    /**
     * Stores the referrer and posts it right away only when a device id is available; otherwise it
     * stays pending until postReferrerToEnjoy is called.
     */
    static void setReferrerToEnjoy(String referrerToEnjoy){
        BusinessUtils.referrerToEnjoy = referrerToEnjoy;
        if (!DeviceUtils.getNewDeviceID().isEmpty()){
            postReferrerToEnjoy();
        }
    }

    /**
     * Reads the name from the SDK's application context; if that lookup throws, the empty string
     * is returned.
     */
    private static String getPackageName() {
        String packageName = "";
        try {
            Context context = DallaliaSDKManager.getInstance().getApplicationContext();
            packageName = context.getPackageName();
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
            e.printStackTrace();
        }
        Log.d(TAG, "-----getPackageName:[" + packageName + "]-----");
        return packageName;
    }

    /**
     * Hashes the Android ID to uppercase hex MD5; when the ID is unavailable the literal NULL is
     * hashed, so the result is never null.
     */
    private static String getUUID(){
        String androidId = "NULL";
        try {
            ContentResolver contentResolver = DallaliaSDKManager.getInstance().getApplicationContext().getContentResolver();
            androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (androidId == null) {
            androidId = "NULL";
        }

        return md5(androidId);
    }

    /**
     * Each byte below 0x10 gets a leading zero, so the 16 digest bytes always give 32 characters;
     * byte 0x0a, for example, becomes 0A after uppercasing. If MD5 is unavailable, the input is
     * returned unhashed.
     */
    private static String md5(String str) {
        MessageDigest mdInst = null;
        try {
            mdInst = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (mdInst == null) {
            return str;
        }

        byte[] src = str.getBytes();
        mdInst.update(src, 0, str.length());
        byte[] md5Bytes = mdInst.digest();

        String md5Str = new String();
        for (int i = 0; i < md5Bytes.length; ++i) {
            int temp = md5Bytes[i] & 0xff;
            if (temp <= 0x0F) {
                md5Str += "0";
            }
            md5Str += Integer.toHexString(temp);
        }

        return md5Str.toUpperCase(Locale.getDefault());
    }

    /**
     * Forwards at once if native is ready; otherwise the notifyReferrerUserdata calls in init and
     * onNewIntent deliver it later.
     */
    static void setReferrerUserdata(String userdata){
        referrerUserdata = userdata;
        notifyReferrerUserdata();
    }

    /**
     * Keeps the full string for getReferrerAlldata and then checks it for the EarnJoy marker.
     */
    static void setReferrerAlldata(String alldata){
        referrerAlldata = alldata;
        dealUtmData(alldata);
    }

    public static String getReferrerAlldata(){
        return referrerAlldata;
    }

    /**
     * Sends only after native init and only when the value is non-empty. The value is copied to a
     * final local before the field is emptied, so the queued GL runnable still sends it after the
     * field is cleared.
     */
    private static void notifyReferrerUserdata(){
        if (MCAgent.nativeInited && !referrerUserdata.equals("")){
            final String userdata = referrerUserdata;
            setMLinkLaunchParam(Uri.parse(userdata));
            MCAgent.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnMLinkNotify(MLINK_NOTIFICATION_SHARED, "", userdata);
                }
            });
            referrerUserdata = "";
        }
    }

    /**
     * Resets only the launch Bundle and the pending userdata; channel ids, referrerToEnjoy and
     * referrerAlldata keep their values.
     */
    public static void onDestroy() {
        sBundle = null;
        referrerUserdata = "";
    }

    /**
     * Fragments carry both a leading and a trailing slash because they are appended to base paths
     * that have none.
     */
    private final static String UPDATE_DIR = "/Update/";
    private final static String CLOAKROOM_FOLDERNAME = "/.Cloakroom/";
    private final static String DALLALIA_DIR = "/dallalia/";

    /**
     * Value of the engineVersion metadata entry, with a fixed default when the entry is absent.
     */
    public static String getEngineVersion() {
        return DeviceUtils.getMetaDataValue("engineVersion", "2.1.20191113");
    }

    /**
     * Prefers a fixed subfolder of the app's external files dir when the SD card is supported. It
     * falls back to internal storage when that dir is null or the folder cannot be created.
     * Non-empty results end with a slash; the result is empty when there is no activity or the
     * fallback fails.
     */
    public static String getCommonDirectory() {
        if (MCAgent.activity == null) {
            return "";
        }

        File file = MCAgent.activity.getExternalFilesDir(null);
        String path = "";
        if (DeviceUtils.isSdCardSupported() && file != null) {
            path = checkPath(new File(file, "dallalia").getAbsolutePath() + "/");
        }

        if (path.isEmpty()) {
            return checkPath(getWritablePath() + DALLALIA_DIR);
        }

        return path;
    }

    /**
     * A temp/ subfolder of the common directory, created on demand.
     */
    public static String getTempDirectory() {
        return checkPath(getCommonDirectory()
                + "temp/");
    }

    /**
     * Uses the external path when the SD card is both supported and allowed, and the internal path
     * otherwise; the directory is created if missing, and an empty string means creation failed.
     */
    public static String getUpdateDirectory() {
        String path = "";
        if (DeviceUtils.isSdCardSupported() && DeviceUtils.isSdCardAllowed()) {
            path = getNewUpdateDirectory();
        } else {
            path = getOldUpdateDirectory();
        }

        return checkPath(path);
    }

    /**
     * Falls back to the internal path when the external files dir is null; both paths then match,
     * and checkOldUpdateDirectory skips the move.
     */
    private static String getNewUpdateDirectory(){
        File file = MCAgent.activity.getExternalFilesDir(null);
        String path = file == null ? getOldUpdateDirectory() : file.getAbsolutePath() + UPDATE_DIR;

        return path;
    }

    /**
     * Internal update path, used both as the fallback and as the source for the move to external
     * storage.
     */
    public static String getOldUpdateDirectory(){
        return getWritablePath() + UPDATE_DIR;
    }

    /**
     * Moves top-level entries from the internal update dir to the external one. It does nothing
     * when both resolve to the same path or the old dir is missing. The lib entry always stays in
     * place. A source entry is deleted only after its copy reports success, so a failed copy
     * leaves the original intact.
     */
    private static void checkOldUpdateDirectory(){
        String newPath = getUpdateDirectory();
        String oldPath = getOldUpdateDirectory();
        if (newPath.equals(oldPath)){
            return;
        }

        if (!new File(oldPath).exists()){
            return;
        }


        File[] files = new File(oldPath).listFiles();
        if (files == null){
            return;
        }
        for (int i=0; i<files.length; ++i){
            if (files[i].getName().equals("lib")){
                continue;
            }
            // A destination entry that already exists wins and is never overwritten, so repeated
            // runs leave moved files alone.
            if (new File(newPath + files[i].getName()).exists()){
                continue;
            }else {
                if (files[i].isDirectory()){
                    if (copyFolder(oldPath + files[i].getName() + "/", newPath + files[i].getName() + "/")){
                        deleteFolder(new File(oldPath + files[i].getName() + "/"));
                    }
                }else {
                    if (copyFile(oldPath + files[i].getName(), newPath + files[i].getName())){
                        files[i].delete();
                    }
                }
            }
        }
    }

    /**
     * Hidden folder in internal storage; the leading dot marks it hidden under Unix naming.
     */
    public static String getCloakroomDirectory() {
        return checkPath(getWritablePath()
                + CLOAKROOM_FOLDERNAME);
    }

    public static String getUpdateDirectory(Context ctx) {
        return getUpdateDirectory();
    }

    /**
     * Per-app folder named after the native app code; it calls native code directly, with no
     * appProtocol check.
     */
    public static String getRecommendInfoPath() {
        return checkPath(getWritablePath()
                + "/" + nativeGetAppCode() + "/");
    }

    /**
     * True only when the build started in debug mode and the stored environment type is 1, which
     * is also the default when nothing is stored.
     */
    public static boolean isGameDebugMode() {
        return (originEnvironment() &&
                SharedPreferencesHelper.getInstance().getSharedInt("DebugConfig", "EnvironmentType", 1) == 1);
    }

    private static boolean originEnvironment() {
        return originEnvironment;
    }

    public static String getGameEntry() {
        return DeviceUtils.getGameEntry();
    }

    /**
     * With no Bundle it returns an empty LaunchParamInfo. Otherwise missing int keys read as 0 and
     * missing strings as null.
     */
    public static Object getLaunchParamInfo() {
        if(sBundle == null) {
            return new LaunchParamInfo();
        } else {
            return new LaunchParamInfo(sBundle.getInt("type", 0),
                                        sBundle.getInt("subtype", 0),
                                        sBundle.getInt("source", 0),
                                        sBundle.getInt("destination", 0),
                                        sBundle.getString("content"),
                                        sBundle.getString("extra")
            );
        }
    }

    /**
     * After clearing, getLaunchParamInfo returns an empty struct, and the next link creates a
     * fresh Bundle whose content it can set.
     */
    public static void cleanLaunchParam() {
        sBundle = null;
    }

    /**
     * Two nested MD5 passes with a fixed salt; encodeShareUrl and decodeShareUrl both sign through
     * this function, so their signatures match.
     */
    static String getSignKey(String s){
        return MD5.md5("123456" + MD5.md5(s + "123456"));
    }

    /**
     * Base64-encodes the text without line breaks, URL-encodes the result and signs that
     * URL-encoded form. appendQueryParameter then encodes once more, so the link carries data
     * encoded twice: a Base64 plus sign becomes %2B and then %252B.
     */
    public static String encodeShareUrl(String s, String prefix) {
        try {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            s = URLEncoder.encode(Base64.encodeToString(s.getBytes(), Base64.NO_WRAP), "utf-8");
            String signkey = getSignKey(s);
            return Uri.parse(prefix)
                    .buildUpon()
                    .appendQueryParameter("data", s)
                    .appendQueryParameter("signkey", signkey)
                    .build()
                    .toString();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reverses encodeShareUrl; a missing data parameter, a signature that matches neither form, or
     * any exception gives an empty string.
     */
    public static String decodeShareUrl(String s) {
        //因为uri.getQueryParameter(key)内部返回值就进行了一次解码，所以如果URL中进行了两次编码，这里就解码了两次，导致解码结果被修改。

        try {
            Uri uri = Uri.parse(s);
            if (uri != null) {
                // For a link built by encodeShareUrl, this is the once-encoded value that was
                // signed.
                String data = uri.getQueryParameter("data");

                // The second branch handles data that arrives fully decoded: URL-encoding it again
                // reproduces the signed form, and the value itself is already plain Base64.
                if (data == null){
                    return "";
                }
                //uri.getQueryParameter(key) 这个方法取出的参数是被解码过的。
                if (getSignKey(data).equals(uri.getQueryParameter("signkey"))){
                    //先进行解码，因为之前在发送数据时对base64的编码进行了UrlEncode，确保%可以被接收到。
                    String decoded = URLDecoder.decode(data, "utf-8");
                    //再对数据进行base64解码，
                    return new String(Base64.decode(decoded, Base64.NO_WRAP));
                }else if (getSignKey(URLEncoder.encode(data, "utf-8")).equals(uri.getQueryParameter("signkey"))){
                    //签名与重新编码后的data一致时，data只需base64解码
                    return new String(Base64.decode(data, Base64.NO_WRAP));
                }

            }
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Channel and promoter both return recommander_id from the asset config, which stays empty
     * until loadChannelConfig succeeds.
     */
    public static String getTcyChannel() {
        return recommander_id;
    }

    public static String getTcyPromoter() {
        return recommander_id;
    }

    /**
     * Read from the same asset; empty when the key or the asset is missing.
     */
    public static String getTcyPayChannel(){
        return pay_channel_id;
    }

    /**
     * Passes the proxy straight to the app callback and needs MCAgent.appProtocol to be set.
     */
    public static void onPluginReady(InterfaceAnalytics proxy) {
        MCAgent.appProtocol.onPluginReady(proxy);
    }

    /**
     * Logs each key and its value on one line; the string is built even when the log level is
     * filtered out.
     */
    public static void logBundle(Bundle b) {
        if (b == null) {
            Log.d(TAG, "Bundle(null)");
        } else {
            String log = "Bundle{";
            for (String key : b.keySet()) {
                log += " " + key + " => " + b.get(key) + ";";
            }
            Log.i(TAG, log + " }Bundle");
        }
    }

    /**
     * get app code from native
     *
     * @return app code
     */
    public static String getAppCode() {
        // The native getters below are called only once an app callback exists; before that,
        // defaults are returned.
        if(MCAgent.appProtocol == null) {
            return "";
        } else {
            return nativeGetAppCode();
        }
    }

    public static String getTcyUmengChannel(){
        return "";
    }

    /**
     * get app's version
     *
     * @return app's version
     */
    public static String getAppVersion() {
         if (MCAgent.appProtocol == null) {
            return "";
        }
        return nativeGetAppVersion();
    }

    /**
     * get app_id
     *
     * @return app_id
     */
    public static String getAppID() {
        // Adds 1880000 to the native game id, so game id 25 gives 1880025; without a callback the
        // bare offset is returned.
        if (MCAgent.appProtocol == null) {
            return "1880000";
        }
        return String.valueOf(nativeGetGameID() + 1880000);
    }

    public static String getChannelID() {
        if (MCAgent.appProtocol == null) {
            return "";
        }
        return nativeGetRecommenderId();
    }
    /**
     * Returns 0 as text before the callback exists.
     */
    public static String getGameID() {
        if (MCAgent.appProtocol == null) {
            return "0";
        }
        return String.valueOf(nativeGetGameID());
    }

    public static boolean isModeAlone(){
        return MCAgent.getLaunchMode() == MCAgent.LAUNCH_MODE_ALONE;
    }

    /**
     * Builds a Play Store install link. Its referrer parameter holds utm_source and the signed
     * share link, URL-encoded as a whole; for package x.y.teen.z the source is teeninvite.
     */
    public static String buildReferrerLink(String packageName, String content) {
        try {
            String base = "https://play.google.com/store/apps/details?id=" + getLinkPackageName(packageName) + "&referrer=";
            String utm = "utm_source=" + getUtmSource(packageName) + "&userdata=" + getCustomeLink(content, packageName);
            return base + URLEncoder.encode(utm, "utf-8");
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds a long dynamic link locally, with no network call, that points at the signed share
     * link on a per-game domain. Android and iOS parameters both get the resolved package name,
     * and any exception gives an empty string.
     */
    public static String buildDynamicLink(String packageName, String content) {
        try {
            DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse(getCustomeLink(content, packageName)))
                    .setDomainUriPrefix(getLinkDomain(packageName))
                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder(getLinkPackageName(packageName)).build())
                    .setIosParameters(new DynamicLink.IosParameters.Builder(getLinkPackageName(packageName)).build())
                    .setGoogleAnalyticsParameters(new DynamicLink.GoogleAnalyticsParameters.Builder().setSource(getUtmSource(packageName)).build())
                    .buildDynamicLink();

            Uri dynamicLinkUri = dynamicLink.getUri();
            return dynamicLinkUri.toString();
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the second-to-last dot-separated segment. A name without dots comes back unchanged.
     * A name like a. splits into one segment, so the index is negative, the exception is caught
     * and the whole name is returned.
     */
    private static String getGameCodeFromPackageName(String packageName){
        //expected packageName as xxx.xxx.xxx.xxx.{GameCode}.xxx
        try {
            String[] r;
            if (packageName.contains(".")) {
                r = packageName.split("\\.");
                return r[r.length-2];
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Game code plus invite, for example teeninvite.
     */
    private static String getUtmSource(String packageName) {
        String identifier = getGameCodeFromPackageName(packageName);
        return identifier + "invite";
    }

    /**
     * Game code rmcb uses its own share host and every other code uses the default; a failure
     * gives an empty string.
     */
    private static String getCustomeLink(String content, String packageName) {
        try {
            String identifier = getGameCodeFromPackageName(packageName);
            if (identifier.equals("rmcb")) {
                return encodeShareUrl(content, "https://deeplink.brand-b.example");
            } else {
                return encodeShareUrl(content, "https://deeplink.brand-a.example");
            }
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Combines a fixed word with the game code as a page.link subdomain; rmcb uses a different
     * fixed word.
     */
    private static String getLinkDomain(String packageName) {
        String identifier = getGameCodeFromPackageName(packageName);
        String link = null;
        if (identifier.equals("rmcb")) {
            link = "https://tirchn" + identifier +".page.link";
        } else {
            link = "https://dallalia" + identifier +".page.link";
        }
        return link;
    }

    /**
     * A value containing a dot is treated as a full package name and returned unchanged. A bare
     * game code gets a per-game suffix: ludo uses gpas, rmcb maps to one fixed package and every
     * other code uses asgp.
     */
    private static String getLinkPackageName(String code) {
        if (code.contains(".")){
            return code;
        }
        if (code.equals("ludo")) {
            return "com.dallalia.mobile." + code + ".gpas";
        } else if (code.equals("rmcb")) {
            return "com.tirchn.mobile.rmcb.asgp";
        } else {
            return "com.dallalia.mobile." + code + ".asgp";
        }
    }

    /**
     * Deletes the external cache dir itself along with its contents; any exception is printed and
     * ignored.
     */
    public static void cleanCacheFiles() {
        try {
            File cachePath = MCAgent.activity.getExternalCacheDir();
            if (cachePath != null){
                deleteFolder(cachePath);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, removing children before their directory, because File.delete fails on
     * a directory that is not empty.
     */
    private static void deleteFolder(File f){
        if (!f.exists()){
            return;
        }
        if (f.isDirectory()){
            File[] files = f.listFiles();
            for (int i=0; i<files.length; ++i){
                deleteFolder(files[i]);
            }
        }
        f.delete();
    }

    /**
     * Both paths must end with a slash, because child paths are joined by plain concatenation. It
     * returns false when the source is missing, the paths are equal or the destination cannot be
     * created. The non-short-circuit & keeps copying after a failure but still reports false.
     */
    private static boolean copyFolder(String oldPath, String newPath) {
        File folder = new File(oldPath);
        if (!folder.exists()) return false;
        if (oldPath.equals(newPath)) return false;

        File checkPath = new File(newPath);
        if (!checkPath.exists()){
            if (!checkPath.mkdirs()){
                return false;
            }
        }

        boolean copyState = true;
        try {
            File[] files = folder.listFiles();
            for (int i=0; i<files.length; ++i){
                if (files[i].isDirectory()){
                    copyState = copyState & copyFolder(files[i].getPath() + "/", newPath + files[i].getName() + "/");
                }else {
                    copyState = copyState & copyFile(files[i].getPath(), newPath + files[i].getName());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return copyState;
    }

    /**
     * Byte copy with a 1 KB buffer; try-with-resources closes both streams. An existing
     * destination file is overwritten, and any IO error returns false.
     */
    private static boolean copyFile(String oldPath, String newPath){
        try {
            File file = new File(oldPath);
            if (!file.exists()){
                return  false;
            }

            try (InputStream inputStream = new FileInputStream(oldPath);
                 FileOutputStream outputStream = new FileOutputStream(newPath)) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1){
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts from the SDK configurator's environment; only in a debug-mode build can a stored
     * DebugConfig value override it.
     */
    public static int getEnvironment(){
        int environmentType = DallaliaSDKManager.getInstance().getConfigurator().getEnvironment();
        if(originEnvironment()) {
            environmentType = SharedPreferencesHelper.getInstance().getSharedInt("DebugConfig", "EnvironmentType", environmentType);
        }

        return environmentType;
    }

    /**
     * Only in debug mode: it saves the choice, reconfigures requests, deletes the stored account
     * key file and refreshes user info. Outside debug mode the call does nothing.
     */
    public static void setEnvironment(int environment){
        if(originEnvironment()) {
            SharedPreferencesHelper.getInstance().setSharedInt("DebugConfig",
                    "EnvironmentType", environment);

            //set sdk
            RequestHelper.getInstance().configure(environment);
            //remove current acc info
            Identification identification = DeviceUtils.getIdentification();
            File accountKeyFile = new File(identification.getAccountKeyFilePathInside());
            if (accountKeyFile.exists()) {
                deleteFolder(accountKeyFile);
            }

            DallaliaUserUtils.freshUserInfo();
        }
    }


    /**
     * Implemented in native code; calling any of these before the native library is loaded throws
     * UnsatisfiedLinkError.
     */
    private static native int nativeGetGameID();

    private static native String nativeGetAppCode();

    private static native String nativeGetAppVersion();

    private static native String nativeGetRecommenderId();

    /**
     * Receives forwarded links; this class always calls it from a runnable posted to the GL
     * thread.
     */
    private static native void nativeOnMLinkNotify(int notifyType, String url, String param);
}
