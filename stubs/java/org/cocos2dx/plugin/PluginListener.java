// Stand-in for cocos2d-x plugin-x's PluginListener (org.cocos2dx.plugin): the activity's lifecycle for a plug-in.
package org.cocos2dx.plugin;

import android.content.Intent;

public interface PluginListener {
    void onResume();

    void onPause();

    void onDestroy();

    void onNewIntent(Intent intent);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
