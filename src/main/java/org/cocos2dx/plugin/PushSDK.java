/*
 * Delivers push message payloads to the game. Two paths call PushWrapper.onActionResult with code
 * 0: the messaging SDK's data callback set up in the constructor, and an activity new intent that
 * has no data URI but carries a "google.message_id" extra. Both payloads are converted by the
 * hashTable overloads into Hashtable<String, Object>. The lifecycle listener unregisters itself on
 * destroy.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dallalia.mobile.messager.DallaliaMessager;
import com.dallalia.mobile.messager.DallaliaMessagerCallbackListener;

import java.util.Hashtable;
import java.util.Map;

public class PushSDK implements InterfacePush {

    private PluginListener mPluginListener = new PluginListener() {
        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onDestroy() {
            PluginWrapper.removeListener(mPluginListener);
        }

        @Override
        public void onNewIntent(Intent intent) {
            if (intent.getData() == null) {
                if (intent.hasExtra("google.message_id")) {
                    // Intents carrying a data URI are ignored, and only the string extras of the
                    // rest reach the wrapper.
                    PushWrapper.onActionResult(PushSDK.this, 0, hashTable(intent.getExtras()));
                }
            }
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return true;
        }
    };

    /**
     * Hashtable rejects null keys and values, so a null entry throws NullPointerException; it is
     * caught and the entries copied so far are returned.
     */
    Hashtable<String, Object> hashTable(Map<String, String> map) {
        Hashtable<String, Object> tmp = new Hashtable<String, Object>();
        try {
            for (String key : map.keySet()) {
                tmp.put(key, map.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmp;
    }

    Hashtable<String, Object> hashTable(Bundle bundle) {
        Hashtable<String, Object> tmp = new Hashtable<String, Object>();
        try {
            for (String key : bundle.keySet()) {
                // Bundle.getString returns null for values that are not strings, so such extras
                // are dropped rather than copied.
                if (bundle.getString(key) != null) {
                    tmp.put(key, bundle.getString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmp;
    }

    public PushSDK(Context context) {
        // The field initializer has already created mPluginListener, so a non-null listener is
        // registered.
        PluginWrapper.addListener(mPluginListener);
        DallaliaMessager.getInstance().initWithCallback(new DallaliaMessagerCallbackListener() {
            @Override
            public void handleMessageData(Map<String, String> map) {
                Hashtable<String, Object> tmp = null;
                // An empty map yields null rather than an empty table, so the receiver must handle
                // a null payload.
                if (map.size() > 0) {
                    tmp = hashTable(map);
                }
                PushWrapper.onActionResult(PushSDK.this, 0, tmp);
            }
        });
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    @Override
    public String getPluginVersion() {
        return "2.1.20190910.0";
    }

    @Override
    public String getSDKVersion() {
        return DallaliaMessager.getInstance().getSDKVersion();
    }
}
