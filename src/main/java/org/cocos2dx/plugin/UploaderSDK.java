/*
 * Uploads files for the game and reports each outcome through UploaderWrapper.onUploadFile, keyed
 * by the caller's integer handler. The constructor initialises FileUploader with the game id.
 * avatarUpload and uploadFile each create a new FileUploader on the main thread and attach a
 * callback from uploadCallback, which wraps the result in a small object labelled "onSuccess" or
 * "onFailure". The JSON overload of uploadFile reads path, url and handler from Param1, Param2 and
 * Param3.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import com.dallalia.sdk.uploader.FileUploader;
import com.uc108.mobile.library.mcagent.BusinessUtils;

import java.util.Hashtable;

import org.json.JSONObject;

public class UploaderSDK implements InterfaceUploader {
    protected static String TAG = "UploaderSDK";
    private Context mContext = null;
    private static boolean isDebug = false;

    public UploaderSDK(Context context) {
        this.mContext = context;

        // The game id is read once here, before any upload request can be made.
        FileUploader.init(BusinessUtils.getGameID());
    }

    private static boolean isDebugMode() {
        return BusinessUtils.isGameDebugMode();
    }

    @Override
    public void setDebugMode(boolean debug) {
        isDebug = debug;
    }

    @Override
    public String getSDKVersion() {
        return "0.1.0";
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
    }

    @Override
    public String getPluginVersion() {
        return "2.1.20191113.0";
    }


    @Override
    public void avatarUpload(final int handler) {
        PluginWrapper.runOnMainThread(new Runnable() {
            public void run() {
                //运行在主线程的代码
                FileUploader fileUploader = new FileUploader(mContext);
                fileUploader.avatarUpload(uploadCallback(handler));
            }
        });
    }

    /**
     * Every upload path builds its callback here, so the handler given by the caller is the one
     * reported back on both success and failure.
     */
    FileUploader.Callback uploadCallback(final int handler) {
        FileUploader.Callback callback = new FileUploader.Callback() {
            @Override
            public void onSuccess(final String remoteUrl, final String localPath) {
                // The result travels only in this anonymous object's fields url and path, so these
                // field names are part of what the wrapper receives.
                Object msg = new Object() {
                    String url = remoteUrl;
                    String path = localPath;
                };
                UploaderWrapper.onUploadFile(UploaderSDK.this, handler, "onSuccess", msg);
            }

            @Override
            public void onFailure(final String errMsg, final String errTitle) {
                // On failure the payload fields are msg with the error message and error with the
                // error title.
                Object msg = new Object() {
                    String msg = errMsg;
                    String error = errTitle;
                };
                UploaderWrapper.onUploadFile(UploaderSDK.this, handler, "onFailure", msg);
            }
        };

        return callback;
    }


    public void uploadFile(JSONObject params) {
        try {
            // For example {"Param1": path, "Param2": url, "Param3": 7} uploads with handler 7; a
            // missing key or a Param3 that is not a number throws JSONException, which is caught
            // and printed, so no upload starts and no callback reports for that handler.
            final String path = params.getString("Param1");
            final String url = params.getString("Param2");
            final int handler = params.getInt("Param3");
            uploadFile(path, url, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void uploadFile(final String path, final String url, final int handler) {
        PluginWrapper.runOnMainThread(new Runnable() {
            public void run() {
                //运行在主线程的代码
                FileUploader fileUploader = new FileUploader(mContext);
                fileUploader.uploadFile(path, url, uploadCallback(handler));
            }
        });
    }

}
