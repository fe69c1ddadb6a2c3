// Stand-in for the cocos2d-x engine's Cocos2dxActivity (org.cocos2dx.lib): loads the game's native library and shows
// the engine's GL view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    static {
        // This stub always loads "game"; the real activity takes the library name from manifest
        // meta-data.
        System.loadLibrary("game");
    }

    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(mGLSurfaceView);
    }
}
