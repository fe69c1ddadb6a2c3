/*
 * Singleton that loads the share channels by reflection on the first init and passes each share,
 * invite and activity result to all of them. Every channel receives every call and decides for
 * itself whether it handles the platform. A Facebook share reaches both the Facebook and native
 * channels, but only the Facebook one acts. Share and invite report an error until init has run.
 */
package com.dallalia.mobile.comfunsharesdk;

import android.content.Context;
import android.content.Intent;

import com.dallalia.mobile.comfunsharesdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DallaliaShareSDK {

    private static DallaliaShareSDK instance = new DallaliaShareSDK();

    private static List<DallaliaShareMethod> dallaliaShareMethods;

    private static Context applicationContext;
    private static boolean isInited;

    public static DallaliaShareSDK getInstance(){
        return instance;
    }

    private DallaliaShareSDK() {

    }

    /**
     * Only the first call does anything; later calls, even with another context, keep the first
     * context and the channels already loaded.
     */
    public void init(Context context) {
        if (!isInited) {

            if (dallaliaShareMethods == null) {
                dallaliaShareMethods = new ArrayList<>();
            }

            isInited = true;
            // The context is kept as given, not converted to its application context, because the
            // Facebook channel needs an Activity.
            applicationContext = context;

            String[] methodsNames = {
                    "com.dallalia.mobile.comfunsharesdk.DallaliaShareWhatsAppMethod",
                    "com.dallalia.mobile.comfunsharesdk.DallaliaShareFacebookMethod",
                    "com.dallalia.mobile.comfunsharesdk.DallaliaShareNativeMethod"
            };

            for (String methodName:methodsNames) {
                try {
                    Class clazz = Class.forName(methodName);
                    // Each channel needs a no-argument constructor for newInstance.
                    DallaliaShareMethod methodhandler = (DallaliaShareMethod) clazz.newInstance();
                    // A channel whose class is missing, cannot be instantiated, or whose init
                    // throws (the Facebook one does for a non-Activity context) is printed and
                    // left out of the list.
                    methodhandler.init(context);
                    dallaliaShareMethods.add(methodhandler);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public Context getApplicationContext(){
        return applicationContext;
    }

    public String getSDKVersion(){
        return "1.0.0.5.1";
    }

    public void share(int platform, HashMap<Object, Object> params, DallaliaShareListener listener)
    {
        // Support is checked before init state, but only when initialised; for an uninitialised
        // SDK the caller gets the init error instead.
        if (isInited && !isSharePlatformSupported(platform)) {
            listener.onError(DallaliaShareListener.SHARE_ERROR, "app not installed");
            return;
        }

        if (!isInited) {
            listener.onError(DallaliaShareListener.SHARE_ERROR, "sharesdk init failed");
            return;
        }

        // An exception from one channel is reported to the listener and the loop continues, so a
        // listener can receive an error from one channel and a result from another.
        for (DallaliaShareMethod method: dallaliaShareMethods)
        {
            try
            {
                method.shareByPlatform(platform, params, listener);
            }
            catch (Exception e)
            {
                listener.onError(DallaliaShareListener.SHARE_ERROR, e.toString());
            }
        }
    }

    /**
     * Facebook and native are always reported as available, and WhatsApp depends on
     * Utils.checkApkExist for the com.whatsapp package. Any other id returns false, so share
     * answers app not installed.
     */
    public boolean isSharePlatformSupported(int platform) {
        switch (platform) {
            case DallaliaSharePlatform.PLATFORM_FACEBOOK:
            case DallaliaSharePlatform.PLATFORM_NATIVE:
                return true;
            case DallaliaSharePlatform.PLATFORM_WHATSAPP:
                return Utils.checkApkExist(getApplicationContext(), "com.whatsapp");
        }

        return false;
    }

    public void invite(HashMap<Object, Object> params, DallaliaInviteListener listener)
    {
        if (!isInited) {
            listener.onError(DallaliaInviteListener.INVITE_ERROR, "sharesdk init failed");
            return;
        }

        // Invite goes to every channel; the base method does nothing, and the Facebook channel
        // overrides it to show its request dialog.
        for (DallaliaShareMethod method: dallaliaShareMethods)
        {
            try
            {
                method.inviteByFacebook(params, listener);
            }
            catch (Exception e)
            {
                listener.onError(DallaliaInviteListener.INVITE_ERROR, e.toString());
            }
        }
    }

    /**
     * The hosting activity must forward its results here so the Facebook callback manager can
     * deliver dialog outcomes to the listeners.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        for (DallaliaShareMethod method: dallaliaShareMethods)
        {
            method.onActivityResult(requestCode, resultCode, data);
        }
    }

}
