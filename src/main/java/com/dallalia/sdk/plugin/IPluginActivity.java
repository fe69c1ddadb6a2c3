/*
 * Base for a per-channel hook that receives the host Activity's lifecycle events.
 * CreatePluginActivity reads the subclass name from channel config and builds it reflectively with
 * the Activity. It falls back to the DefaultPluginActivity singleton when no name is set or any
 * step fails. Subclasses must implement create, resume, pause, stop, destroy and finish; the other
 * callbacks do nothing by default.
 */
package com.dallalia.sdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.dallalia.sdk.plugin.common.DefaultPluginActivity;
import com.dallalia.sdk.utils.ChannelConfigHelper;

import java.lang.reflect.Constructor;

public abstract class IPluginActivity  {

    /**
     * The named class needs a public constructor taking Activity. A missing class, an absent
     * constructor, a failed cast or a throwing constructor all end in the default. So does a
     * Context that is not an Activity, because newInstance rejects the argument.
     */
    public static IPluginActivity CreatePluginActivity(Context activity) {
        String pluginActivity = ChannelConfigHelper.getInstance().getPluginActivity();
        if(pluginActivity ==null || pluginActivity.isEmpty()) {
            return DefaultPluginActivity.getInstance();
        }

        Class<?> myClass = null;
        try {
            myClass = Class.forName(pluginActivity);
            Constructor<?> ct = myClass.getConstructor(new Class[]{Activity.class});
            IPluginActivity pluginActivity_ = (IPluginActivity)ct.newInstance(new Object[]{activity});

            if(pluginActivity_ == null) {
                pluginActivity_ = DefaultPluginActivity.getInstance();
            }
            return pluginActivity_;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return DefaultPluginActivity.getInstance();
    }

    public IPluginActivity(Activity activity) {
        this.context =  activity;
    }

    /**
     * The host Activity passed at construction; subclasses reach it through getContext.
     */
    private Activity context;
    public Activity getContext() {
        return context;
    }

    public abstract void onCreate();

    public void onStart(){

    }

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public void onRestart(){

    }
    public abstract  void onDestroy();

    public void onNewIntent(Intent intent){

    }

    public abstract void finish();

    public void onConfigurationChanged(Configuration config){

    }
    public void onActivityResult(int requestCode, int resultCode, Intent data){

    }
}
