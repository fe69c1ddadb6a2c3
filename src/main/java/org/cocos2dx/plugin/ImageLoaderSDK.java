/*
 * Lets the game load online images through an image loader library. The constructor initialises
 * the loader on the main thread. loadOnlineImage starts a download there and reports the outcome
 * to ImageLoaderWrapper, tagged with the caller's session string so each result can be matched to
 * its request. The loader's state becomes a wrapper status: success 0, failure 1, anything else 2.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import com.dallalia.sdk.imageloader.ImageLoader;

import java.util.Hashtable;

public class ImageLoaderSDK implements InterfaceImageLoader {
    private Context mContext;
    private static boolean isDebug = false;

    public ImageLoaderSDK(Context context) {
        this.mContext = context;

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 运行在主线程的代码
                ImageLoader.init(mContext);
            }
        });
    }

    @Override
    public void setDebugMode(boolean debug) {
        // Stores the flag in a static field, so it is shared by every instance.
        isDebug = debug;
    }

    @Override
    public String getSDKVersion() {
        return ImageLoader.getVersion();
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
    }

    @Override
    public String getPluginVersion() {
        return "2.1.20190910.0";
    }


    public void loadOnlineImage(final String url, final String session) {

        PluginWrapper.runOnMainThread(new Runnable() {
            public void run() {
                //运行在主线程的代码
                ImageLoader.loadImage(ImageLoaderSDK.this, url, new ImageLoader.LoadingListener() {
                    @Override
                    public void onLoadingComplete(int state, String s, String path) {
                        // 0 and 1 pass through, everything else is reported as 2
                        int status;
                        switch (state) {
                            case ImageLoader.LOADSUCCEED:
                                status = 0;
                                break;
                            case ImageLoader.LOADFAILED:
                                status = 1;
                                break;
                            default:
                                status = 2;
                                break;
                        }
                        // The session is echoed back as given, and the path is whatever the loader
                        // returned for this state.
                        ImageLoaderWrapper.onImageLoaderLoadOnlineResult(ImageLoaderSDK.this, session, status, path);
                    }
                });
            }
        });
    }

}
