/*
 * Base for a share channel. init stores the context, and shareByPlatform must be implemented. The
 * invite, activity-result and advanced-share hooks do nothing by default, so a subclass overrides
 * only what it handles.
 */
package com.dallalia.mobile.comfunsharesdk;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public abstract class DallaliaShareMethod
{
    /**
     * Set by init; subclasses use it to build content URIs and start activities, so init must come
     * first.
     */
    Context mContext = null;

    DallaliaShareMethod()
    {

    }

    public void init(Context context)
    {
        mContext = context;
    }

    public abstract void shareByPlatform(int platform,HashMap<Object, Object> params, DallaliaShareListener listener);

    /**
     * Returns the value's toString for the key, or an empty string when the key is absent. A null
     * value makes toString throw, and that exception is caught, so the result is then also empty.
     */
    String safeGetString(HashMap<Object, Object> params,String key)
    {
        String r = "";
        if (!params.containsKey(key))
        {
            return r;
        }

        try
        {
            r = params.get(key).toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return r;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void inviteByFacebook(HashMap<Object, Object> params,DallaliaInviteListener listener) {

    }

    public void advancedShare(HashMap<Object, Object> params, DallaliaShareListener listener) {

    }
}
